package app.dns;

import org.minidns.dnsmessage.DnsMessage;
import org.minidns.dnsqueryresult.DnsQueryResult;

public class DnsResult extends org.minidns.dnsqueryresult.a_2 {

    /**
     * Passes both arguments unchanged to the a_2 constructor and adds no state.
     */
    public DnsResult(final DnsMessage response, final DnsQueryResult dnsQueryResult) {
        super(response, dnsQueryResult);
    }
}
