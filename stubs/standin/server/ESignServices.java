/*
 * Registers three handlers with StandinServer on class load. getByDoctorId returns the seed
 * doctor's name drawn in red on a 120×60 image as Base64 PNG, without sealData for an unknown
 * doctor. signCreateRecipePDF returns a Base64 one-page PDF naming the recipe and a fixed 120×60
 * seal box on page 1. saveSignRecipePDF keeps the first argument under the second in
 * signedRecipePdfs.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;

import javax.imageio.ImageIO;

import standin.server.StandinServer.Call;
import standin.server.StandinServer.Handler;

/**
 * Stand-in for the server's e-signature calls of a prescription signed with the cloud key: the
 * doctor's name seal (a picture of the seed doctor's name), the recipe's PDF to seal and where the
 * seal goes, and keeping the sealed PDF that the app sends back (data "signedRecipePdfs", by recipe).
 */
final class ESignServices {

    static {
        StandinServer.register("basic.doctorExtendService", "getByDoctorId", new Handler() {
            @Override
            public Object handle(Call call) throws StandinServer.RpcException {
                int doctorId = call.args.getAsJsonArray().get(0).getAsInt();
                JsonObject doctor = StandinServer.find("doctors", "doctorId", doctorId);
                JsonObject result = new JsonObject();
                result.addProperty("doctorId", doctorId);
                if (doctor != null) {
                    BufferedImage seal = new BufferedImage(120, 60, BufferedImage.TYPE_INT_ARGB);
                    Graphics2D g = seal.createGraphics();
                    g.setColor(Color.RED);
                    g.drawRect(1, 1, 117, 57);
                    g.drawString(doctor.get("name").getAsString(), 10, 35);
                    g.dispose();
                    ByteArrayOutputStream png = new ByteArrayOutputStream();
                    try {
                        ImageIO.write(seal, "png", png);
                    } catch (IOException e) {
                        throw new StandinServer.RpcException(500, e.getMessage());
                    }
                    result.addProperty("sealData", Base64.getEncoder().encodeToString(png.toByteArray()));
                }
                return result;
            }
        });
        StandinServer.register("eh.eSignService", "signCreateRecipePDF", new Handler() {
            @Override
            public Object handle(Call call) throws StandinServer.RpcException {
                int recipeId = call.args.getAsJsonArray().get(0).getAsInt();
                ByteArrayOutputStream pdf = new ByteArrayOutputStream();
                PDDocument doc = new PDDocument();
                try {
                    PDPage page = new PDPage();
                    doc.addPage(page);
                    PDPageContentStream cs = new PDPageContentStream(doc, page);
                    cs.beginText();
                    cs.setFont(PDType1Font.HELVETICA, 14);
                    cs.newLineAtOffset(72, 700);
                    cs.showText("Prescription " + recipeId);
                    cs.endText();
                    cs.close();
                    doc.save(pdf);
                    doc.close();
                } catch (IOException e) {
                    throw new StandinServer.RpcException(500, e.getMessage());
                }
                JsonObject result = new JsonObject();
                result.addProperty("pdfData", Base64.getEncoder().encodeToString(pdf.toByteArray()));
                result.addProperty("positionX", 400);
                result.addProperty("positionY", 80);
                result.addProperty("sealSizeWidth", 120);
                result.addProperty("sealSizeheight", 60);
                result.addProperty("positionPage", 1);
                return result;
            }
        });
        StandinServer.register("eh.eSignService", "saveSignRecipePDF", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray args = call.args.getAsJsonArray();
                JsonObject data = StandinServer.data();
                if (!data.has("signedRecipePdfs")) {
                    data.add("signedRecipePdfs", new JsonObject());
                }
                // the app sends the recipe id where the doctor's goes
                data.getAsJsonObject("signedRecipePdfs").add(args.get(1).getAsString(), args.get(0));
                return "ok";
            }
        });
    }

    private ESignServices() {
    }
}
