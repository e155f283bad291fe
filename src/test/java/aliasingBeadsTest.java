/*
 * Checks a running Processing sketch from outside by reading and setting its public fields. start
 * launches a single shared instance before any test, so the tests share its state. frame lets the
 * sketch draw with the current settings, and sum recomputes the expected wavetable samples.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import net.beadsproject.beads.analysis.featureextractors.PowerSpectrum;
import net.beadsproject.beads.data.Buffer;
import org.junit.BeforeClass;
import org.junit.Test;

import processing.core.PApplet;

public class aliasingBeadsTest {

	static aliasingBeads s;

	@BeforeClass
	public static void start() throws Exception {
		s = new aliasingBeads();
		PApplet.runSketch(new String[] { "aliasingBeads" }, s);
		// Polls every 100 ms for at most 100 rounds, so setup goes on after about ten seconds even
		// if no features appear.
		for (int t = 0; t < 100 && (s.ps == null || s.ps.getFeatures() == null); t++) Thread.sleep(100);
	}

	// the discrete summation at sample j of an n-sample buffer, over k terms
	static float sum(int j, int n, int k) {
		float v = 0;
		// The loop runs i from 0 to k, so it adds k+1 terms, and the i = 0 term is sin 0 = 0.
		for (int i = 0; i <= k; i++) v += (float) Math.sin(j * 2 * Math.PI * s.freq * i / n) / 20;
		return v;
	}

	// the pixels drawn once the sketch has run a while with what the test set
	static int[] frame() throws Exception {
		Thread.sleep(1500);
		// Pausing the draw loop first keeps the pixel array from changing while loadPixels copies
		// it; loop restarts drawing for later tests.
		s.noLoop();
		Thread.sleep(300);
		s.loadPixels();
		s.loop();
		return s.pixels;
	}

	@Test
	public void startOpensTheWindow() {
		assertEquals(1024, s.width);
		assertEquals(200, s.height);
	}

	@Test
	public void playsTheWavetableThroughTheGain() throws Exception {
		Thread.sleep(200);
		assertEquals(0.8f, s.synthGain.getGain(), 1e-4);
		assertEquals(sum(300, s.L, s.H), s.dSB.buf[300], 1e-5);
	}

	@Test
	public void showsTheSpectrumFoldedAboutNyquist() throws Exception {
		s.mouseX = 700;
		int[] px = frame();
		float[] p = s.ps.getFeatures();
		int top = 0;
		for (int b = 0; b < p.length; b++) if (p[b] > p[top]) top = b;
		// each partial 10*i*f, folded back about the Nyquist frequency, stands out
		float sr = s.ac.getSampleRate(), bin = sr / 2 / p.length, f = 700 / 1024f * 2205;
		for (int i = 1; i <= 10; i++) {
			float a = 10 * i * f % sr;
			// For example, for i = 1, a is about 15073; a value above half the sample rate folds
			// back to sr − a.
			int k = Math.round(Math.min(a, sr - a) / bin);
			// Neighbouring bins are checked too, since rounding can land one bin off.
			assertTrue("partial " + i, Math.max(p[k - 1], Math.max(p[k], p[k + 1])) > p[top] / 10);
		}
		// -1 is opaque white, expected on the bottom row under the strongest bin.
		assertEquals(-1, px[(s.height - 1) * s.width + top * s.width / p.length]);
	}

	@Test
	public void drawsOnlyTheTextBeforeTheFirstSpectrum() throws Exception {
		PowerSpectrum played = s.ps;
		s.ps = new PowerSpectrum();
		int[] px = frame();
		s.ps = played;
		// Every bottom-row pixel must be opaque black.
		for (int x = 0; x < s.width; x++) assertEquals(0xFF000000, px[(s.height - 1) * s.width + x]);
		// and the sketch goes on to draw the spectrum once it is there
		int n = s.frameCount;
		Thread.sleep(300);
		assertTrue(s.frameCount > n);
	}

	@Test
	public void reportsThePointerOnRelease() {
		PrintStream out = System.out;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		System.setOut(new PrintStream(b));
		s.mouseX = 123;
		// System.out is restored before asserting, so a failure still reports to the real console.
		s.mouseReleased();
		System.setOut(out);
		assertEquals("mouseX = 123", b.toString().trim());
	}

	@Test
	public void factoryGivesTenTermsUnderItsName() {
		// DiscreteSummationBuffer is an inner class, so it needs the sketch instance.
		aliasingBeads.DiscreteSummationBuffer f = s.new DiscreteSummationBuffer();
		assertEquals(sum(100, 512, 10), f.generateBuffer(512).buf[100], 1e-5);
		assertSame(f.getDefault(), Buffer.staticBufs.get("DiscreteSummation"));
	}
}
