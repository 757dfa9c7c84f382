/*
 * Draws one page of the laid-out chapter by walking lines from pageStarts[currentPage] up to the
 * next page's first line. Each line's packed offset gives its start in chapterData and its length,
 * and its type chooses glyph drawing through the reader's shapeAt and drawLine or plain font text.
 * The y position grows by a step chosen per line. Every layout array is static on ReaderMidlet and
 * must be filled before paint runs.
 */
package app.reader;

import javax.microedition.lcdui.Graphics;

// Paints the current page of the loaded chapter: body lines left to right, header lines right to
// left from the glyph bitmaps, stepping down the page as ChapterLoadCanvas counted it
public class BackgroundPainter {
	private ReaderMidlet reader;
	/**
	 * 1024 chars covers the largest length the low 10 bits of an offset can hold, 1023.
	 */
	private char[] lineChars = new char[1024];

	public BackgroundPainter(ReaderMidlet reader) {
		this.reader = reader;
	}

	public void paint(Graphics graphics) {
		int page = ReaderMidlet.currentPage;
		int y = 2;
		// On the first page, unless title 1 or 9 is selected, text starts at reader.topMargin
		// rather than 2 pixels down.
		if (page == 1 && ReaderMidlet.selected != 1 && ReaderMidlet.selected != 9) {
			y = reader.topMargin;
		}
		for (int line = ReaderMidlet.pageStarts[page]; line < ReaderMidlet.pageStarts[page + 1]; line++) {
			// The offset packs the start above the low 10 bits and the length in them: 5130 gives
			// start 5, length 10.
			int start = ReaderMidlet.lineOffsets[line] >> 10;
			int length = ReaderMidlet.lineOffsets[line] & 1023;
			char paragraph = ReaderMidlet.lineMarks[line];
			short style = ReaderMidlet.paragraphStyle[paragraph];
			int step;
			if (ReaderMidlet.lineTypes[line] == 1) {
				for (int i = 0; i < length; i++) {
					reader.rowBytes[i] = (byte) reader.shapeAt(start + i, null);
				}
				// The right edge passed to drawLine sits 3 pixels left of the slider bar.
				reader.drawLine(graphics, reader.rowBytes, length - 1, y, true, reader.canvasWidth - reader.barWidth - 3);
				step = 26;
				// A header line steps 26 pixels, 28 when the next line begins a paragraph that is
				// not a header.
				if (ReaderMidlet.lineMarks[line + 1] != paragraph && ReaderMidlet.lineTypes[line + 1] != 1) {
					step += 2;
				}
			} else if (ReaderMidlet.lineTypes[line] == 2) {
				int x = ReaderMidlet.fontWidths[' '];
				// Style 0 uses lineHeight; any other style uses altLineHeight.
				step = style == 0 ? reader.lineHeight : reader.altLineHeight;
				graphics.setColor(0);
				graphics.setFont(style == ReaderMidlet.aTagStyle ? reader.boldFont : reader.normalFont);
				if (style == ReaderMidlet.lTagStyle) {
					// List paragraphs indent by listIndent + 8, and their anchor line gets a 3x3
					// bullet 6 pixels left of the text, centred on the step.
					x += reader.listIndent + 8;
					if (ReaderMidlet.anchorLines[paragraph] == line) {
						graphics.fillRect(x - 6, y + (step >> 1) - 1, 3, 3);
					}
				}
				// bytes are stored one lower than their character, as ChapterLoadCanvas reads them
				for (int i = 0; i < length; i++) {
					int c = ReaderMidlet.chapterData[start + i] & 0xff;
					lineChars[i] = (char) (c != ' ' && c != '\n' && c < 128 ? c + 1 : c);
				}
				graphics.drawChars(lineChars, 0, length, x, y, Graphics.TOP | Graphics.LEFT);
				// Four more pixels when the next line starts a header in another paragraph.
				if (ReaderMidlet.lineMarks[line + 1] != paragraph && ReaderMidlet.lineTypes[line + 1] == 1) {
					step += 4;
				}
			} else {
				// Lines of any other type are skipped and take no vertical space.
				continue;
			}
			y += step;
		}
	}
}
