/*
 * Stand-in, not the real ad server: the ad server part of the one local stand-in server. It makes
 * the banner's ad page (/ad/banner: a plain HTML page with the mraid.js script tag and a linked
 * picture), the picture (/ad/image.png) and takes crash reports (POST /crash/report).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public final class AdServer {

    /** A crash report as it came: the form body, the REFERER header and the status answered. */
    public static final class Report {
        public final String body;
        public final String referer;
        public final int status;

        Report(String body, String referer, int status) {
            this.body = body;
            this.referer = referer;
            this.status = status;
        }
    }

    private static final List<Report> reports = new ArrayList<>();
    private static final AtomicInteger pages = new AtomicInteger();

    /** Adds /ad/ and /crash/ to the server and forgets the reports of an earlier server. */
    public static void register(HttpServer server) {
        synchronized (reports) {
            reports.clear();
        }
        server.createContext("/ad/", AdServer::ad);
        server.createContext("/crash/", AdServer::crash);
    }

    /** The crash reports received so far, refused ones included. */
    public static List<Report> crashReports() {
        synchronized (reports) {
            return new ArrayList<>(reports);
        }
    }

    private static void ad(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.equals("/ad/banner")) {
            int n = pages.incrementAndGet();
            StandInServer.answer(ex, 200, "text/html", "<html><head>"
                    + "<script type=\"text/javascript\" src=\"mraid.js\"></script></head><body>"
                    + "<a href=\"landing\"><img src=\"image.png\" alt=\"ad " + n + "\"/></a></body></html>");
        } else if (path.equals("/ad/image.png")) {
            BufferedImage image = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < 32; y++) {
                for (int x = 0; x < 64; x++) image.setRGB(x, y, Color.ORANGE.getRGB());
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            ex.getResponseHeaders().set("Content-Type", "image/png");
            ex.sendResponseHeaders(200, png.size());
            try (OutputStream out = ex.getResponseBody()) {
                png.writeTo(out);
            }
        } else {
            StandInServer.answer(ex, 404, "text/plain", "no such ad");
        }
    }

    /**
     * POST /crash/report, form-urlencoded. A report must name its service and carry at least one
     * stack frame ("\tat ..." in stack_trace): 200 then, else 400.
     */
    private static void crash(HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod()) || !ex.getRequestURI().getPath().equals("/crash/report")) {
            StandInServer.answer(ex, 404, "text/plain", "no such page");
            return;
        }
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = StandInServer.form(body);
        String service = form.getOrDefault("service", ""), trace = form.getOrDefault("stack_trace", "");
        int status = !service.isEmpty() && trace.contains("\tat ") ? 200 : 400;
        synchronized (reports) {
            reports.add(new Report(body, ex.getRequestHeaders().getFirst("REFERER"), status));
        }
        StandInServer.answer(ex, status, "text/plain", status == 200 ? "kept" : "refused: no service or no stack frame");
    }
}
