import net.beadsproject.beads.core.AudioContext;
import net.beadsproject.beads.data.Buffer;
import net.beadsproject.beads.data.BufferFactory;
import net.beadsproject.beads.ugens.Envelope;
import net.beadsproject.beads.analysis.featureextractors.FFT;
import net.beadsproject.beads.ugens.Gain;
import net.beadsproject.beads.ugens.Glide;
import net.beadsproject.beads.analysis.featureextractors.PowerSpectrum;
import net.beadsproject.beads.analysis.segmenters.ShortFrameSegmenter;
import net.beadsproject.beads.ugens.WavePlayer;

import processing.core.PApplet;

public class aliasingBeads extends PApplet {

	/*
	 * aliasingBeads
	 * (beads version)
	 * Each waveTable is defined in a buffer and its value varies with the position.
	 * We take samples in a multiple positions and throw them in a buffer.
	 * We read this buffer and amplify it.
	 */


	// instantiating objects required for handling audio in beads
	AudioContext ac;
	PowerSpectrum ps;
	WavePlayer wavetableSynthesizer;
	Glide frequencyGlide;
	// used for envelope control
	Envelope gainEnvelope;
	Gain synthGain;

	// buffer length and number of terms in the series
	int L= 16384, H = 10;
	// Harmonic Series parameter: fundamental frequency 
	float freq=10;

	// custom buffer name
	Buffer dSB;


	public void setup() {
		size(1024,200);
		frameRate(20);

		// create our AudioContext for sound
		ac = new AudioContext();

		frequencyGlide = new Glide(ac, 200, 10);

		// generate our buffer
		dSB = (new DiscreteSummationBuffer()).generateBuffer(L, H, 0.5f);		

		wavetableSynthesizer = new WavePlayer(ac, frequencyGlide, dSB);

		// Starts at zero so nothing sounds before the fade-in.
		gainEnvelope = new Envelope(ac, 0.0f);
		synthGain = new Gain(ac, 1, gainEnvelope);
		synthGain.addInput(wavetableSynthesizer);
		ac.out.addInput(synthGain);

		// we want to visualize the frequencies so we use a ShortFrameSegmenter to get throw the Fourier Transform
		ShortFrameSegmenter sfs = new ShortFrameSegmenter(ac);
		sfs.addInput(ac.out);
		FFT fft = new FFT();
		sfs.addListener(fft);
		ps = new PowerSpectrum();
		fft.addListener(ps);
		// The segmenter feeds nothing into the output, so it must be a dependent or it would never
		// run.
		ac.out.addDependent(sfs);

		// start the audio system
		ac.start();
		
		// fade the gain up to 0.8 over 50 ms
		gainEnvelope.addSegment(0.8f, 50);
	}

	public void mouseReleased(){
		println("mouseX = " + mouseX);
	}

	
	public void draw() {
		background(0);
		text("click and move the pointer", 800, 20);
		// The buffer holds freq cycles of its fundamental, so dividing by freq makes the right
		// edge give a 22050 Hz fundamental, with every higher harmonic above it.
		frequencyGlide.setValue((float)mouseX/width * 22050f/freq);

		// Stays null until the first frame has been analysed.
		float[] features = ps.getFeatures();
		if(features != null) {
			for (int i = 0; i < width; i++) {
				// map each pixel column to a bin of the power spectrum
				int featureIndex = i * features.length / width;
				int rectHeight = min((int)(features[featureIndex]*0.05f*height), height - 1);
				stroke(255);
				line(i, height, i, height - rectHeight);
			}
		}
	}
	
	// we create a custom object that generates a buffer that is a Discrete Summation of a sine wave
	public class DiscreteSummationBuffer extends BufferFactory {
		public Buffer generateBuffer(int bufferSize){
			return generateBuffer(bufferSize, 10, 0.9f);
		}

		// this is the function we will use
		public Buffer generateBuffer(int bufferSize, int k, float offset){
			Buffer ret = new Buffer(bufferSize);
			for (int i=0; i<=k; i++){
				for (int j=0; j < ret.buf.length; j++){
					// Sums harmonics i = 0..k, each with freq*i cycles per buffer and amplitude
					// 1/20; the i = 0 term is always zero. With freq = 10 and k = 10, the highest
					// term has 100 cycles per buffer.
					ret.buf[j] += (float)Math.sin(j*2*Math.PI*freq*i/ret.buf.length)/(20);
				}
			}
			return ret;
		}
		
		// we need to override the following method to name our Buffer
		public String getName(){
			return "DiscreteSummation";
		}	
	}
	
	
	public static void main (String[] args) {
		PApplet.main(new String[] { "--bgcolor=#DFDFDF", "aliasingBeads" });
	}
}
