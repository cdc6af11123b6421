// Stand-in for the host's part, which Robolectric leaves out: Android's package installer, which
// installs the keyboard app and theme pack stand-ins (packed from stubs/ by the build), and the
// theme server, a plain file server of stubs/theme-server at the address of string theme_server_url.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import jack.martin.mykeyboard.myphotokeyboard.minion.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

public final class Host {
    public static final String THEME_PACK = "jack.martin.themepack.neon";

    private Host() {
    }

    /** Installs target/android/NAME.apk as packageName, with its own resources and data folder. */
    public static void install(String name, String packageName) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationInfo info = new ApplicationInfo();
        info.packageName = packageName;
        info.sourceDir = info.publicSourceDir =
                new File(System.getProperty("test.apk.dir"), name + ".apk").getAbsolutePath();
        info.dataDir = new File(app.getApplicationInfo().dataDir).getParent() + "/" + packageName;
        PackageInfo pi = new PackageInfo();
        pi.packageName = packageName;
        pi.applicationInfo = info;
        shadowOf(app.getPackageManager()).installPackage(pi);
        ShadowPackageManager.resources.put(packageName, app.createPackageContext(packageName, 0).getResources());
    }

    public static void installKeyboardApp() throws Exception {
        install("keyboard-app", RuntimeEnvironment.getApplication().getString(R.string.master_app_package));
    }

    public static void installThemePack() throws Exception {
        install("theme-pack", THEME_PACK);
    }

    /** Serves the files of stubs/theme-server; stop it with stop(0). */
    public static HttpServer startThemeServer() throws Exception {
        URL base = new URL(RuntimeEnvironment.getApplication().getString(R.string.theme_server_url));
        final Path root = Paths.get(System.getProperty("theme.server.dir")).toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress(base.getHost(), base.getPort()), 0);
        server.createContext("/", exchange -> {
            Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            byte[] body = file.startsWith(root) && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
            exchange.sendResponseHeaders(body != null ? 200 : 404, body != null ? body.length : -1);
            if (body != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        return server;
    }
}
