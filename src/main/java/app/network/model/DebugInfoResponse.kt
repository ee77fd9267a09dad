package app.network.model

/**
 * The server's answer to a debug-info report (DebugInfoRepository.fetchDebugInfo); nothing reads
 * its body.
 */
class DebugInfoResponse
