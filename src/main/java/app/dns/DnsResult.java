package app.dns;

import org.minidns.dnsmessage.DnsMessage;
import org.minidns.dnsqueryresult.CachedDnsQueryResult;
import org.minidns.dnsqueryresult.DnsQueryResult;

public class DnsResult extends CachedDnsQueryResult {

    /**
     * Passes both arguments unchanged to the CachedDnsQueryResult constructor and adds no state.
     */
    public DnsResult(final DnsMessage response, final DnsQueryResult dnsQueryResult) {
        super(response, dnsQueryResult);
    }
}
