-- The XMPP server that ./start runs for the SDK (Debian's prosody): one host, "localhost", whose accounts are the
-- seed's PTT users (stubs/server/seed.json: PTTUserName, PTTPassword), registered by ./start, and the channels'
-- chat rooms (conference.chat.example, the SDK's room service). Plain TCP on XMPP_PORT (5222 by default), SASL
-- over the unencrypted stream (loopback only), files under target/xmpp. Started from the repository's root (PWD).
local root = ENV_PWD
local dir = root .. "/target/xmpp"
data_path = dir
pidfile = dir .. "/prosody.pid"
log = { info = dir .. "/prosody.log", debug = dir .. "/prosody-debug.log" }
daemonize = false
run_as_root = true
c2s_ports = { tonumber(ENV_XMPP_PORT or "5222") }
c2s_interfaces = { "127.0.0.1" }
s2s_ports = {}
http_ports = {}
https_ports = {}
admin_socket = dir .. "/prosody.sock"
certificates = dir
plugin_paths = { root .. "/stubs/xmpp" }
pelberen_seed = root .. "/stubs/server/seed.json"
authentication = "internal_plain"
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
modules_enabled = { "roster", "saslauth", "disco", "presence", "message", "iq", "offline", "pep", "carbons", "lastactivity", "ping", "mam", "pelberen_roster" }
modules_disabled = { "s2s", "tls", "posix" }
archive_expires_after = "never"
default_archive_policy = true

VirtualHost "localhost"

Component "conference.chat.example" "muc"
    muc_room_locking = false -- the SDK enters its rooms without configuring them
