/*
 * Drives the guide reader through the emulator and checks its static layout arrays and painted
 * pixels. ReaderMidlet keeps its state in static fields, so each test first opens the guide, shows
 * the index and resets the selection to the first title. Chapter loading ends asynchronously, so
 * awaitChapter polls contentLoaded and the current screen. Tests cover index paging and taps, page
 * turning, every chapter's line ranges, two load-failure alerts and readFully across a stream
 * reporting nothing available.
 */
package app.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.SequenceInputStream;
import java.nio.file.Files;

import javax.microedition.lcdui.Alert;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class ReaderTest extends MidletTestBase {

	private static final int UP = -1, DOWN = -2, FIRE = -5;

	/**
	 * The index highlight, the slider thumb (SliderBar's green) and the header glyphs.
	 */
	private static final int HIGHLIGHT = 0xFFCC33, SLIDER = 0x009910, GLYPH = 0x339933;

	private static MainScreen menu;

	private ReaderMidlet reader;

	@BeforeClass
	public static void startMidlet() throws Exception {
		menu = start();
	}

	// every test starts on the guide's index with the first title selected
	@Before
	public void openGuide() throws Exception {
		display.setCurrent(menu);
		await(MainScreen.class);
		// Three UPs reach the first entry, then DOWN moves to the guide.
		keys(UP, UP, UP, DOWN, FIRE);
		reader = await(ReaderMidlet.class);
		reader.showIndex();
		paint(reader);
		ReaderMidlet.selected = 1;
	}

	// Waits until the chapter is laid out and the reader is shown again
	private void awaitChapter() throws Exception {
		// Polls at most 250 times 20 ms, about five seconds.
		for (int i = 0; i < 250 && !(ReaderMidlet.contentLoaded && display.getCurrent() == reader); i++) {
			Thread.sleep(20);
		}
		assertTrue(ReaderMidlet.contentLoaded);
		await(ReaderMidlet.class);
	}

	private int sliderPixels(int[] pixels, int top, int bottom) {
		return count(pixels, reader.canvasWidth, reader.canvasWidth - reader.barWidth, top, reader.canvasWidth, bottom, SLIDER);
	}

	@Test
	public void indexMovesAcrossPagesAndATapOpensTheTitle() throws Exception {
		int listTop = (Integer) field(reader, "listTop");
		int rows = (Integer) field(reader, "rowsPerPage");
		int line = reader.lineHeight;
		int width = reader.canvasWidth, half = reader.canvasHeight / 2;
		for (int i = 0; i < rows; i++) {
			keys(DOWN);
		}
		// rows DOWNs from title 1 land on the first title of page 2, so the highlight is in the
		// top row and the thumb in the lower half.
		assertEquals(rows + 1, ReaderMidlet.selected);
		int[] pixels = paint(reader);
		assertTrue(count(pixels, width, 0, listTop, width, listTop + line, HIGHLIGHT) > 0);
		assertEquals(0, sliderPixels(pixels, 0, half));
		assertTrue(sliderPixels(pixels, half, reader.canvasHeight) > 0);

		// One UP returns to the last row of page 1, leaving the top row unhighlighted and the
		// thumb in the upper half.
		keys(UP);
		assertEquals(rows, ReaderMidlet.selected);
		pixels = paint(reader);
		assertEquals(0, count(pixels, width, 0, listTop, width, listTop + line, HIGHLIGHT));
		assertTrue(sliderPixels(pixels, 0, half) > 0);

		// a tap on the second row of the second page opens the title shown there
		keys(DOWN);
		serially(() -> reader.pointerPressed(40, listTop + line + line / 2));
		awaitChapter();
		// chapterTitles is 0-based, so title rows + 2 is at index rows + 1.
		assertEquals(rows + 2, ReaderMidlet.selected);
		paint(reader);
		assertEquals((rows + 2) + ". " + ReaderMidlet.chapterTitles[rows + 1], ReaderMidlet.footerText);
	}

	@Test
	public void chapterLoadsIntoLinesAndPagesAndPaintsItsFirstPage() throws Exception {
		keys(FIRE);
		awaitChapter();
		// "01" before '=' is a count of 12 paragraphs
		assertEquals(12, ReaderMidlet.lineTotal);
		assertEquals(12, ReaderMidlet.lineMarks[ReaderMidlet.lineCount]);
		assertTrue(ReaderMidlet.pageCount > 2);
		// pageStarts carries an end marker one past the last line, after the last page.
		assertEquals(ReaderMidlet.lineCount + 1, ReaderMidlet.pageStarts[ReaderMidlet.pageCount + 1]);
		assertEquals(1, ReaderMidlet.lineTypes[1]);
		assertEquals(ReaderMidlet.aTagStyle, ReaderMidlet.paragraphStyle[4]);
		assertEquals(ReaderMidlet.lTagStyle, ReaderMidlet.paragraphStyle[6]);

		int[] pixels = paint(reader);
		int width = reader.canvasWidth;
		// the header is drawn from the right edge, the body from the left
		assertTrue(count(pixels, width, width / 2, 0, width, 26, GLYPH) > 0);
		assertEquals(0, count(pixels, width, 0, 0, width / 2, 26, GLYPH));
		// More than 100 black pixels of body text in the left half below the header.
		assertTrue(count(pixels, width, 0, 26, width / 2, reader.footerTop, 0) > 100);
		assertEquals("1. What is Zakah", ReaderMidlet.footerText);
	}

	@Test
	public void pagesTurnAboveTheFooterAndTheIndexKeepsTheChapter() throws Exception {
		keys(FIRE);
		awaitChapter();
		ChapterLoadCanvas loader = reader.loader;
		int width = reader.canvasWidth;
		for (int page = 1; page <= ReaderMidlet.pageCount; page++) {
			assertEquals(page, ReaderMidlet.currentPage);
			int[] pixels = paint(reader);
			// Each page draws text above footerTop and nothing black below it.
			assertTrue(count(pixels, width, 0, 0, width - reader.barWidth, reader.footerTop, 0) > 50);
			assertEquals(0, count(pixels, width, 0, reader.footerTop + 1, width, reader.canvasHeight, 0));
			keys(DOWN);
		}
		assertEquals(ReaderMidlet.pageCount, ReaderMidlet.currentPage);
		int[] pixels = paint(reader);
		// On the last page the thumb reaches the bottom 8 pixels of the bar.
		assertTrue(sliderPixels(pixels, reader.canvasHeight - 8, reader.canvasHeight) > 0);
		keys(UP);
		assertEquals(ReaderMidlet.pageCount - 1, ReaderMidlet.currentPage);

		// FIRE in a chapter shows the index; FIRE again reopens the same chapter with the same
		// loader.
		keys(FIRE);
		assertTrue(ReaderMidlet.inList);
		keys(FIRE);
		assertSame(reader, display.getCurrent());
		assertSame(loader, reader.loader);
		assertTrue(ReaderMidlet.contentLoaded && !ReaderMidlet.inList);
		command("Index");
		assertTrue(ReaderMidlet.inList);
		command("Back");
		await(MainScreen.class);
	}

	@Test
	public void everyChapterLaysOutAllItsParagraphs() throws Exception {
		for (int chapter = 1; chapter <= ReaderMidlet.chapterTitles.length; chapter++) {
			ReaderMidlet.selected = chapter;
			keys(FIRE);
			awaitChapter();
			assertTrue(ReaderMidlet.lineTotal >= 2);
			assertEquals(ReaderMidlet.lineTotal, ReaderMidlet.lineMarks[ReaderMidlet.lineCount]);
			for (int line = 1; line <= ReaderMidlet.lineCount; line++) {
				// A line ends at start + length; the byte there must be a newline unless the next
				// line continues the paragraph.
				int end = (ReaderMidlet.lineOffsets[line] >> 10) + (ReaderMidlet.lineOffsets[line] & 1023);
				assertTrue(end < ReaderMidlet.chapterDataLength);
				assertTrue(ReaderMidlet.chapterData[end] == '\n' || ReaderMidlet.lineMarks[line + 1] == ReaderMidlet.lineMarks[line]);
			}
			keys(FIRE);
		}
	}

	@Test
	public void chapterMissingFromTheDataShowsTheAlert() throws Exception {
		File data = new File(ReaderMidlet.class.getResource("/bin/7.dat").toURI());
		byte[] original = Files.readAllBytes(data.toPath());
		String text = new String(original, "ISO-8859-1");
		try {
			// keep chapters 19 and 20 only, and open 20 first so that 21 is loaded anew
			Files.write(data.toPath(), text.substring(0, text.lastIndexOf(";k")).getBytes("ISO-8859-1"));
			ReaderMidlet.selected = 20;
			keys(FIRE);
			awaitChapter();
			keys(FIRE, DOWN);
			assertEquals(21, ReaderMidlet.selected);
			keys(FIRE);
			assertEquals("Topic could not be loaded", await(Alert.class).getTitle());
		} finally {
			// The full data is written back so later tests see every chapter.
			Files.write(data.toPath(), original);
		}
	}

	@Test
	public void aBufferTooLargeForMemoryShowsTheAlert() throws Exception {
		ReaderMidlet.selected = 2;
		// An impossible buffer size makes loading fail; the finally puts back 50000.
		reader.maxBytes = Integer.MAX_VALUE;
		try {
			keys(FIRE);
			assertEquals("Could not load chapter", await(Alert.class).getTitle());
		} finally {
			reader.maxBytes = 50000;
		}
	}

	@Test
	public void readFullyGoesOnPastAStreamThatHasNothingAvailable() throws Exception {
		// a SequenceInputStream reports 0 available at the end of each part
		byte[] buffer = new byte[reader.maxBytes];
		// readFully returns the 7 bytes gathered across both parts.
		assertEquals(7, reader.readFully(buffer, new SequenceInputStream(
				new ByteArrayInputStream("abc".getBytes()), new ByteArrayInputStream("defg".getBytes()))));
		assertEquals("abcdefg", new String(buffer, 0, 7));
	}
}
