/*
 * prepare fills the in-memory map only for a non-empty name that is neither made yet nor present
 * in the folder, choosing the generator by lower-cased extension. Any other extension gets
 * nothing, so bytes then gives null and size gives 0. bytes turns down names containing "/" or
 * "..", and both bytes and size prefer a file on disk over a made one. epub writes the mimetype
 * entry first, stored and with its CRC set ahead, then the XML parts uncompressed. pdf records
 * each object's offset as it appends, so the xref table and startxref point at them, and it cuts
 * the title to ASCII so one char is one byte. png writes each row as filter byte 0 plus RGB
 * triples, deflates them, and wraps them in IHDR, IDAT and IEND chunks with their CRCs. mp3 frames
 * are 144 × 128000 / 44100 = 417 bytes, so 39 frames give 16263 bytes, all zero but for each
 * frame's 4-byte header.
 */
package apistub;

/*
 * API STUB (not part of the app): the book files ApiStubServer serves at /files/<name>. A file
 * present in the data folder's files/ is served as it is; any other name is made at start from
 * its extension: .epub (EPUB 3 with two chapters, uncompressed), .pdf (two pages of text), .zip (three PNG
 * pages, a comic), .mp3 (one second of silent MPEG-1 Layer III frames).
 */

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class StubFiles {
    private final File dir;
    private final Map<String, byte[]> made = new HashMap<>();

    StubFiles(File dir) {
        this.dir = dir;
    }

    synchronized void prepare(String name, String title) throws IOException {
        if (name.length() == 0 || made.containsKey(name) || new File(dir, name).isFile()) {
            return;
        }
        String lower = name.toLowerCase();
        if (lower.endsWith(".epub")) {
            made.put(name, epub(title));
        } else if (lower.endsWith(".pdf")) {
            made.put(name, pdf(title));
        } else if (lower.endsWith(".zip")) {
            made.put(name, comicZip());
        } else if (lower.endsWith(".mp3")) {
            made.put(name, mp3());
        }
    }

    synchronized byte[] bytes(String name) throws IOException {
        if (name.contains("/") || name.contains("..")) {
            return null;
        }
        File f = new File(dir, name);
        if (f.isFile()) {
            return Files.readAllBytes(f.toPath());
        }
        return made.get(name);
    }

    synchronized long size(String name) {
        File f = new File(dir, name);
        byte[] b = made.get(name);
        return f.isFile() ? f.length() : b == null ? 0 : b.length;
    }

    static byte[] epub(String title) throws IOException {
        String t = escape(title);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.setLevel(Deflater.NO_COMPRESSION); // a book's size (the legacy download counts 4096-byte blocks)
            byte[] mimetype = "application/epub+zip".getBytes(StandardCharsets.US_ASCII);
            ZipEntry m = new ZipEntry("mimetype");
            m.setMethod(ZipEntry.STORED);
            m.setSize(mimetype.length);
            CRC32 crc = new CRC32();
            crc.update(mimetype);
            m.setCrc(crc.getValue());
            zip.putNextEntry(m);
            zip.write(mimetype);
            zip.closeEntry();
            put(zip, "META-INF/container.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                    + "<container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                    + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
            put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                    + "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"3.0\" unique-identifier=\"uid\">"
                    + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:identifier id=\"uid\">stub-" + Math.abs(title.hashCode()) + "</dc:identifier>"
                    + "<dc:title>" + t + "</dc:title><dc:creator>API stub</dc:creator><dc:language>ko</dc:language>"
                    + "<meta property=\"dcterms:modified\">2024-01-01T00:00:00Z</meta></metadata>"
                    + "<manifest><item id=\"nav\" href=\"nav.xhtml\" media-type=\"application/xhtml+xml\" properties=\"nav\"/>"
                    + "<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
                    + "<item id=\"c1\" href=\"chapter1.xhtml\" media-type=\"application/xhtml+xml\"/>"
                    + "<item id=\"c2\" href=\"chapter2.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
                    + "<spine toc=\"ncx\"><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>");
            put(zip, "OEBPS/toc.ncx", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                    + "<ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\"><head/><docTitle><text>" + t + "</text></docTitle><navMap>"
                    + "<navPoint id=\"n1\" playOrder=\"1\"><navLabel><text>1장</text></navLabel><content src=\"chapter1.xhtml\"/></navPoint>"
                    + "<navPoint id=\"n2\" playOrder=\"2\"><navLabel><text>2장</text></navLabel><content src=\"chapter2.xhtml\"/></navPoint>"
                    + "</navMap></ncx>");
            put(zip, "OEBPS/nav.xhtml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                    + "<html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:epub=\"http://www.idpf.org/2007/ops\"><head><title>" + t + "</title></head><body>"
                    + "<nav epub:type=\"toc\"><ol><li><a href=\"chapter1.xhtml\">1장</a></li><li><a href=\"chapter2.xhtml\">2장</a></li></ol></nav></body></html>");
            for (int i = 1; i <= 2; i++) {
                StringBuilder body = new StringBuilder();
                for (int p = 1; p <= 20; p++) {
                    body.append("<p>").append(t).append(" - ").append(i).append("장 ").append(p)
                            .append("번째 문단입니다. 시험용 전자책의 본문입니다.</p>");
                }
                put(zip, "OEBPS/chapter" + i + ".xhtml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                        + "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>" + i + "장</title></head><body><h1>" + i + "장</h1>"
                        + body + "</body></html>");
            }
        }
        return bytes.toByteArray();
    }

    private static void put(ZipOutputStream zip, String name, String text) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    static byte[] pdf(String title) {
        String ascii = title.replaceAll("[^A-Za-z0-9 ._-]", "").trim();
        String[] objects = new String[]{
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R 4 0 R] /Count 2 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 300 400] /Contents 5 0 R /Resources << /Font << /F1 7 0 R >> >> >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 300 400] /Contents 6 0 R /Resources << /Font << /F1 7 0 R >> >> >>",
                null,
                null,
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
        };
        for (int i = 0; i < 2; i++) {
            String text = "BT /F1 18 Tf 30 350 Td (Stub PDF page " + (i + 1) + ") Tj 0 -30 Td (" + ascii + ") Tj ET";
            objects[4 + i] = "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream";
        }
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = out.length();
            out.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = out.length();
        out.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            out.append(String.format("%010d 00000 n \n", offset));
        }
        out.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    static byte[] comicZip() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            int[] colors = {0xE04040, 0x40A040, 0x4060E0};
            for (int i = 0; i < colors.length; i++) {
                zip.putNextEntry(new ZipEntry(String.format("%03d.png", i + 1)));
                zip.write(png(60, 80, colors[i]));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** An RGB PNG of one colour with a white band across the middle. */
    static byte[] png(int width, int height, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(0);
            boolean band = y > height / 3 && y < height * 2 / 3;
            for (int x = 0; x < width; x++) {
                raw.write(band ? 255 : (rgb >> 16) & 255);
                raw.write(band ? 255 : (rgb >> 8) & 255);
                raw.write(band ? 255 : rgb & 255);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            z.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        writeInt(ihdr, width);
        writeInt(ihdr, height);
        ihdr.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        writeInt(out, data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    /** 39 silent MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz, joint stereo), about one second. */
    static byte[] mp3() {
        int frameLength = 144 * 128000 / 44100;
        byte[] out = new byte[frameLength * 39];
        for (int i = 0; i < 39; i++) {
            int at = i * frameLength;
            out[at] = (byte) 0xFF;
            out[at + 1] = (byte) 0xFB;
            out[at + 2] = (byte) 0x90;
            out[at + 3] = (byte) 0x44;
        }
        return out;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
