/*
 * Starts the stand-in servers (directory, mail, Exchange, WCAP) used for tests and local trial;
 * not part of Glow.
 */
package standin;

import standin.directory.DirectoryStandIn;
import standin.exchange.ExchangeStandIn;
import standin.mail.MailStandIn;
import standin.wcap.WcapStandIn;

/**
 * Starts every stand-in on 127.0.0.1, prints where each listens and runs until killed. Ports come
 * from the system properties standin.ldap.port (default 10389), standin.smtp.port (2525),
 * standin.exchange.port (8080) and standin.wcap.port (8081).
 */
public class StandIns {

    public static final int LDAP_PORT = 10389;
    public static final int SMTP_PORT = 2525;
    public static final int EXCHANGE_PORT = 8080;
    public static final int WCAP_PORT = 8081;

    public static void main(String[] args) throws Exception {
        final DirectoryStandIn directory = new DirectoryStandIn(Integer.getInteger("standin.ldap.port", LDAP_PORT));
        final MailStandIn mail = new MailStandIn(Integer.getInteger("standin.smtp.port", SMTP_PORT));
        final ExchangeStandIn exchange = new ExchangeStandIn(Integer.getInteger("standin.exchange.port", EXCHANGE_PORT));
        final WcapStandIn wcap = new WcapStandIn(Integer.getInteger("standin.wcap.port", WCAP_PORT));
        directory.start();
        mail.start();
        exchange.start();
        wcap.start();
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                wcap.stop();
                exchange.stop();
                mail.stop();
                directory.stop();
            }
        });

        System.out.println("Stand-ins running on 127.0.0.1 (stop with Ctrl-C):");
        System.out.println("  LDAP directory  127.0.0.1:" + directory.getPort()
                + "  base DN " + DirectoryStandIn.BASE_DN + ", LDAP version 2 or 3, no SSL");
        for (String[] user : DirectoryStandIn.USERS) {
            System.out.println("      " + user[0] + "  " + user[3] + "  password " + user[5]
                    + "  phone " + user[4] + "  SID " + user[6]);
        }
        System.out.println("  SMTP mail       127.0.0.1:" + mail.getPort() + "  (no AUTH, any user name)");
        System.out.println("  Exchange        127.0.0.1:" + exchange.getPort());
        System.out.println("  WCAP            127.0.0.1:" + wcap.getPort());

        Object forever = new Object();
        synchronized (forever) {
            while (true) {
                forever.wait();
            }
        }
    }
}
