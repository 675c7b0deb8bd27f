/*
 * Part of the stand-in lab web service (see LabWebService): writes a one-page PDF of text lines,
 * the form in which the stand-in serves reports and chain-of-custody previews.
 */
package labstub;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class Pdf {

	private Pdf() {
	}

	static byte[] make(List<String> lines) {
		StringBuilder text = new StringBuilder("BT /F1 11 Tf 50 750 Td 14 TL\n");
		for (String line : lines) {
			String ascii = line.replaceAll("[^\\x20-\\x7e]", "?");
			text.append('(').append(ascii.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)"))
					.append(") Tj T*\n");
		}
		text.append("ET");
		String[] objects = { "<< /Type /Catalog /Pages 2 0 R >>",
				"<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R"
						+ " /Resources << /Font << /F1 5 0 R >> >> >>",
				"<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>" };
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		List<Integer> offsets = new ArrayList<Integer>();
		for (int i = 0; i < objects.length; i++) {
			offsets.add(pdf.length());
			pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
		}
		int xref = pdf.length();
		pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
		for (int offset : offsets) {
			pdf.append(String.format("%010d 00000 n \n", offset));
		}
		pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
				.append(xref).append("\n%%EOF\n");
		return pdf.toString().getBytes(StandardCharsets.US_ASCII);
	}
}
