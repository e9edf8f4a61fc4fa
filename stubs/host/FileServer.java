// Stand-in for the app's download host in local runs: a tiny HTTP server on 127.0.0.1:8765 that
// draws the frame, thumbnail and stamp PNGs on request. Ids listed (comma separated) in the system
// property "fileserver.fail" answer 404, as do frame ids starting with "missing".
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class FileServer {
	public static final int PORT = 8765;

	private static final Pattern FRAME = Pattern.compile("/(frames|thumbs)/([^/]+)\\.png");
	private static final Pattern STAMP = Pattern.compile("/stamps/([^/]+)/([^/]+)\\.png");

	private static HttpServer server;

	/** Starts the server once; later calls do nothing. */
	public static synchronized void start() throws IOException {
		if (server != null) return;
		System.setProperty("java.awt.headless", "true");
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		} catch (BindException e) {
			// Already served, e.g. by this class loaded in another Robolectric sandbox.
			return;
		}
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				byte[] body = null;
				try {
					if ("GET".equals(ex.getRequestMethod())) body = render(ex.getRequestURI().getPath());
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
				if (body == null) {
					ex.sendResponseHeaders(404, -1);
				} else {
					ex.getResponseHeaders().set("Content-Type", "image/png");
					ex.sendResponseHeaders(200, body.length);
					OutputStream out = ex.getResponseBody();
					out.write(body);
					out.close();
				}
				ex.close();
			}
		});
		server.start();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** PNG bytes for path, or null for 404. */
	private static byte[] render(String path) throws IOException {
		Matcher m = FRAME.matcher(path);
		if (m.matches()) {
			String id = m.group(2);
			if (failing(id) || id.startsWith("missing")) return null;
			boolean thumb = m.group(1).equals("thumbs");
			return png(frame(thumb ? 120 : 480, thumb ? 80 : 320, colour(id)));
		}
		m = STAMP.matcher(path);
		if (m.matches()) {
			String key = m.group(1) + "/" + m.group(2);
			if (failing(key)) return null;
			return png(stamp(colour(key), key.hashCode() % 2 == 0));
		}
		return null;
	}

	private static boolean failing(String id) {
		String list = System.getProperty("fileserver.fail", "");
		return Arrays.asList(list.split("\\s*,\\s*")).contains(id);
	}

	private static Color colour(String key) {
		// The golden-ratio multiply spreads neighbouring keys ("1", "2") far apart in hue.
		float hue = ((key.hashCode() * 0x9E3779B9) >>> 8) / 16777216f;
		return Color.getHSBColor(hue, 0.7f, 0.9f);
	}

	/** A border of w/12 (40 px at 480) around a fully transparent middle. */
	private static BufferedImage frame(int w, int h, Color c) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		int border = w / 12;
		g.setColor(c);
		g.setStroke(new BasicStroke(border));
		g.drawRect(border / 2, border / 2, w - border, h - border);
		g.dispose();
		return img;
	}

	/** 64x64: a filled circle or heart on transparent. */
	private static BufferedImage stamp(Color c, boolean heart) {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(c);
		if (heart) {
			Area a = new Area(new Ellipse2D.Float(6, 8, 28, 28));
			a.add(new Area(new Ellipse2D.Float(30, 8, 28, 28)));
			Path2D.Float tip = new Path2D.Float();
			tip.moveTo(8, 28);
			tip.lineTo(56, 28);
			tip.lineTo(32, 58);
			tip.closePath();
			a.add(new Area(tip));
			g.fill(a);
		} else {
			g.fillOval(4, 4, 56, 56);
		}
		g.dispose();
		return img;
	}

	private static byte[] png(BufferedImage img) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
