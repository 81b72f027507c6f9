/*
 * Stand-in for an LDAP directory (an Active Directory global catalog as an Exchange account
 * reaches it) used for tests and local trial; not part of Glow.
 */
package standin.directory;

import java.net.InetAddress;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSimpleBindRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;
import com.unboundid.ldap.sdk.DN;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchScope;
import com.unboundid.ldap.sdk.SimpleBindRequest;
import com.unboundid.ldap.sdk.schema.Schema;

/**
 * An in-memory directory on 127.0.0.1 with a few people under ou=people. Each person has cn, sn,
 * givenName, mail, telephoneNumber, a userPassword and a binary objectSid. A simple bind may name
 * the person by e-mail address instead of DN, as the user principal name is accepted by the real
 * directories.
 */
public class DirectoryStandIn {

    public static final String BASE_DN = "dc=example,dc=com";
    public static final String PEOPLE_DN = "ou=people," + BASE_DN;

    /** The people: cn, givenName, sn, mail, telephoneNumber, password, SID. */
    public static final String[][] USERS = {
        { "Alice Archer", "Alice", "Archer", "alice@example.com", "+1 555 0101", "alice-pw",
          "S-1-5-21-1004336348-1177238915-682003330-1106" },
        { "Bob Brennan", "Bob", "Brennan", "bob@example.com", "+1 555 0102", "bob-pw",
          "S-1-5-21-1004336348-1177238915-682003330-1107" },
        { "Carol Castillo", "Carol", "Castillo", "carol@example.com", "+1 555 0103", "carol-pw",
          "S-1-5-21-1004336348-1177238915-682003330-1108" },
    };

    private static final String SCHEMA_EXTENSION[] = {
        "dn: cn=schema",
        "objectClass: top",
        "objectClass: subschema",
        "cn: schema",
        "attributeTypes: ( 1.2.840.113556.1.4.146 NAME 'objectSid' "
            + "SYNTAX 1.3.6.1.4.1.1466.115.121.1.40 SINGLE-VALUE )",
        // A plain string, as in Active Directory: the standard telephone number substring rule
        // here drops letters from the assertion, so "*ann*" would match every number.
        "attributeTypes: ( 2.5.4.20 NAME 'telephoneNumber' EQUALITY caseIgnoreMatch "
            + "SUBSTR caseIgnoreSubstringsMatch SYNTAX 1.3.6.1.4.1.1466.115.121.1.15 )",
        "objectClasses: ( 1.2.840.113556.1.5.9 NAME 'user' SUP inetOrgPerson STRUCTURAL "
            + "MAY objectSid )",
    };

    private int _port;
    private InMemoryDirectoryServer _server;

    public DirectoryStandIn(int port) {
        _port = port;
    }

    public void start() throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(BASE_DN);
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap",
                InetAddress.getByName("127.0.0.1"), _port, null));
        config.setSchema(Schema.mergeSchemas(Schema.getDefaultStandardSchema(),
                new Schema(new Entry(SCHEMA_EXTENSION))));
        config.addInMemoryOperationInterceptor(new MailBindInterceptor());
        _server = new InMemoryDirectoryServer(config);

        _server.add("dn: " + BASE_DN, "objectClass: top", "objectClass: domain", "dc: example");
        _server.add("dn: " + PEOPLE_DN, "objectClass: top", "objectClass: organizationalUnit",
                "ou: people");
        for (String[] user : USERS) {
            Entry entry = new Entry("cn=" + user[0] + "," + PEOPLE_DN);
            entry.addAttribute("objectClass", "top", "person", "organizationalPerson",
                    "inetOrgPerson", "user");
            entry.addAttribute("cn", user[0]);
            entry.addAttribute("givenName", user[1]);
            entry.addAttribute("sn", user[2]);
            entry.addAttribute("mail", user[3]);
            entry.addAttribute("telephoneNumber", user[4]);
            entry.addAttribute("userPassword", user[5]);
            entry.addAttribute("objectSid", sidToBytes(user[6]));
            _server.add(entry);
        }
        _server.startListening();
    }

    public void stop() {
        if (_server != null) {
            _server.shutDown(true);
            _server = null;
        }
    }

    public int getPort() {
        return _server != null ? _server.getListenPort() : _port;
    }

    /**
     * The binary form of a SID string "S-rev-authority-sub1-...": revision byte, count byte, the
     * authority as 6 bytes big-endian, then each sub-authority as 4 bytes little-endian.
     */
    static byte[] sidToBytes(String sid) {
        String[] parts = sid.split("-");
        int count = parts.length - 3;
        byte[] bytes = new byte[8 + 4 * count];
        bytes[0] = (byte) Integer.parseInt(parts[1]);
        bytes[1] = (byte) count;
        long authority = Long.parseLong(parts[2]);
        for (int i = 0; i < 6; i++) {
            bytes[7 - i] = (byte) (authority >> (8 * i));
        }
        for (int i = 0; i < count; i++) {
            long sub = Long.parseLong(parts[3 + i]);
            for (int b = 0; b < 4; b++) {
                bytes[8 + 4 * i + b] = (byte) (sub >> (8 * b));
            }
        }
        return bytes;
    }

    /** Turns a bind name that is an e-mail address into the DN of the entry with that mail. */
    private class MailBindInterceptor extends InMemoryOperationInterceptor {

        public void processSimpleBindRequest(InMemoryInterceptedSimpleBindRequest request)
                throws LDAPException {
            SimpleBindRequest bind = request.getRequest();
            String name = bind.getBindDN();
            if (name == null || name.indexOf('@') < 0 || DN.isValidDN(name)) {
                return;
            }
            SearchResultEntry entry = _server.searchForEntry(BASE_DN, SearchScope.SUB,
                    Filter.createEqualityFilter("mail", name));
            if (entry != null) {
                request.setRequest(new SimpleBindRequest(entry.getDN(),
                        bind.getPassword().getValue(), bind.getControls()));
            }
        }
    }
}
