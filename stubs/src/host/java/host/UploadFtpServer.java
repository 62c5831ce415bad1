package host;

import com.gardebex.uploadmanager.task.DefaultFtpTask;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.ftpserver.ConnectionConfigFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/**
 * Stand-in for the remote upload server: an Apache FtpServer on 127.0.0.1 (where the setting "upload.server" of
 * DefaultFtpTask points by default) that keeps what it receives under {@link #ROOT} (system property ftp.root,
 * default the temp folder's upload-ftp). Port 638 with the account CrashHandler names (crash reports), port 21
 * (DefaultFtpTask's default port) for anonymous uploads (the usage zips). Every account's home is ROOT.
 * A port that another run on this machine already serves is left to that run's server, which keeps the same ROOT,
 * and taken over as soon as that run ends.
 */
public final class UploadFtpServer {
    public static final File ROOT = new File(System.getProperty("ftp.root",
            new File(System.getProperty("java.io.tmpdir"), "upload-ftp").getPath())).getAbsoluteFile();
    public static final String ADDRESS = "127.0.0.1";
    private static final Set<Integer> SERVED = ConcurrentHashMap.newKeySet();

    private UploadFtpServer() { }

    /** Starts the server's ports not yet served; safe to call before each test. */
    public static synchronized void start() {
        serve(638);
        serve(DefaultFtpTask.DEFAULT_SERVER_PORT);
    }

    private static void serve(int port) {
        if (SERVED.contains(port)) return;
        try {
            listen(port);
        } catch (FtpException | RuntimeException e) {
            if (!answers(port)) throw new IllegalStateException("FTP stand-in can't serve port " + port, e);
            System.out.println("FTP stand-in: port " + port + " is served by another run; taken over when that run ends");
            SERVED.add(port);
            Thread takeOver = new Thread(() -> {
                while (true) {
                    try {
                        Thread.sleep(200);
                        listen(port);
                        return;
                    } catch (FtpException | RuntimeException busy) {
                        // still served there
                    } catch (InterruptedException stop) {
                        return;
                    }
                }
            }, "ftp-take-over-" + port);
            takeOver.setDaemon(true);
            takeOver.start();
        }
    }

    private static void listen(int port) throws FtpException {
        ROOT.mkdirs();
        FtpServerFactory server = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress(ADDRESS);
        listener.setPort(port);
        server.addListener("default", listener.createListener());
        ConnectionConfigFactory connections = new ConnectionConfigFactory();
        connections.setAnonymousLoginEnabled(true);
        server.setConnectionConfig(connections.createConnectionConfig());
        PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
        users.setPasswordEncryptor(new ClearTextPasswordEncryptor());
        UserManager accounts = users.createUserManager();
        accounts.save(user("YOUR_FTP_USER", "YOUR_FTP_PASSWORD"));
        accounts.save(user(DefaultFtpTask.DEFAULT_USER_NAME, DefaultFtpTask.DEFAULT_PASSWORD));
        server.setUserManager(accounts);
        FtpServer ftp = server.createServer();
        ftp.start();
        Runtime.getRuntime().addShutdownHook(new Thread(ftp::stop));
        SERVED.add(port);
    }

    private static BaseUser user(String name, String password) {
        BaseUser user = new BaseUser();
        user.setName(name);
        user.setPassword(password);
        user.setHomeDirectory(ROOT.getPath());
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        return user;
    }

    /** Whether an FTP server greets on the port. */
    private static boolean answers(int port) {
        FTPClient client = new FTPClient();
        try {
            client.setConnectTimeout(3000);
            client.connect(ADDRESS, port);
            return FTPReply.isPositiveCompletion(client.getReplyCode());
        } catch (IOException e) {
            return false;
        } finally {
            try {
                client.disconnect();
            } catch (IOException ignored) {
                // not connected
            }
        }
    }
}
