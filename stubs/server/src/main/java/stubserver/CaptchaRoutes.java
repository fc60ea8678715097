/*
 * Part of the stand-in for the school's web API: slide captchas. Each request issues a picture with a hole at a
 * random place and the piece that fills it; a check compares the slid offset with that place and uses the captcha up.
 */
package stubserver;

import com.google.gson.JsonObject;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Random;
import java.util.UUID;

class CaptchaRoutes {

    private static final String API = "/api/drag_captcha", PICTURES = "/captcha_pictures/";

    private final Random random = new Random();
    private JsonObject settings, issued;

    void register(SchoolServer school) {
        System.setProperty("java.awt.headless", "true");
        settings = school.data.getAsJsonObject("captcha");
        issued = settings.getAsJsonObject("issued");
        school.route(API, exchange -> {
            String key = exchange.rest(API);
            exchange.json(key.isEmpty() ? issue(school, exchange.params().get("type")) : check(key));
        });
        school.route(PICTURES, exchange -> {
            JsonObject captcha = find(exchange.rest(PICTURES).replace(".png", ""));
            exchange.send(200, "image/png", png(draw(captcha, false)));
        });
    }

    private JsonObject issue(SchoolServer school, String type) {
        int piece = value("piece");
        JsonObject captcha = new JsonObject();
        captcha.addProperty("type", type);
        captcha.addProperty("x", piece + random.nextInt(value("width") - 2 * piece));
        captcha.addProperty("y", random.nextInt(value("height") - piece));
        String token = UUID.randomUUID().toString();
        synchronized (issued) {
            issued.add(token, captcha);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("token", token);
        answer.addProperty("url", school.url() + PICTURES + token + ".png");
        answer.addProperty("jigsaw", "data:image/png;base64," + Base64.getEncoder().encodeToString(png(draw(captcha, true))));
        return answer;
    }

    /** The key is the reversed Base64 of {"token": ..., "captcha": offset in picture pixels}. */
    private JsonObject check(String key) {
        JsonObject sent;
        try {
            byte[] json = Base64.getDecoder().decode(new StringBuilder(key).reverse().toString());
            sent = SchoolServer.GSON.fromJson(new String(json, StandardCharsets.UTF_8), JsonObject.class);
        } catch (RuntimeException e) {
            throw new Exchange.ApiError(400, 4001, "The captcha key could not be read");
        }
        JsonObject captcha = find(sent.get("token").getAsString());
        synchronized (issued) {
            issued.remove(sent.get("token").getAsString());
        }
        if (Math.abs(sent.get("captcha").getAsInt() - captcha.get("x").getAsInt()) > value("tolerance")) {
            throw new Exchange.ApiError(400, 4002, "The piece is not in its place, please try again");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", true);
        return answer;
    }

    private JsonObject find(String token) {
        synchronized (issued) {
            if (!issued.has(token)) {
                throw new Exchange.ApiError(404, 4004, "The captcha has expired, please try again");
            }
            return issued.getAsJsonObject(token);
        }
    }

    /** The picture with its hole, or the piece: as wide as the piece, as high as the picture, clear around it. */
    private BufferedImage draw(JsonObject captcha, boolean jigsaw) {
        int width = value("width"), height = value("height"), piece = value("piece");
        int x = captcha.get("x").getAsInt(), y = captcha.get("y").getAsInt();
        BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = picture.createGraphics();
        g.setPaint(new GradientPaint(0, 0, new Color(0x1E88E5), width, height, new Color(0xFDD835)));
        g.fillRect(0, 0, width, height);
        g.setColor(new Color(0x43A047));
        for (int stripe = 0; stripe < width + height; stripe += 24) {
            g.fillPolygon(new int[]{stripe, stripe + 8, stripe + 8 - height, stripe - height}, new int[]{0, 0, height, height}, 4);
        }
        if (jigsaw) {
            BufferedImage part = new BufferedImage(piece, height, BufferedImage.TYPE_INT_ARGB);
            part.createGraphics().drawImage(picture.getSubimage(x, y, piece, piece), 0, y, null);
            return part;
        }
        g.setColor(new Color(0, 0, 0, 160));
        g.fillRect(x, y, piece, piece);
        return picture;
    }

    private int value(String name) {
        return settings.get(name).getAsInt();
    }

    private static byte[] png(BufferedImage image) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
