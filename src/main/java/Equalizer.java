/*
 * Draws a frequency-response chart. It lays down a log-frequency grid with dB and phase scales,
 * then draws the amplitude curve and, if phaseOnOff is 1, the phase curve, taking one point per
 * array index. run() asks for a repaint, and the ready flag is cleared there and set again at the
 * end of painting, so calls made while a repaint is pending do nothing.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;

public class Equalizer extends JComponent implements Runnable
{
  /**
   * Set to 0 by run() and back to 1 when painting finishes; while it is 0, run() returns at once.
   */
  public int ready = 1;
  public int nSamples = 65536;
  public double sampleRate = 44100;
  public int phaseOnOff = 0;

  /**
   * Index i holds the value at frequency i*sampleRate/nSamples, and the paint loop reads every
   * index below nSamples.
   */
  double[] amplitude = new double[nSamples];
  double[] phase = new double[nSamples];
  
  public void paintComponent(Graphics g)
  {
    int i = 0,xp = 0,xm = -10,yp = 0, ym = 150, xm2 = -10, yp2 = 0, ym2 = 150, xScale = 0, n;
    double f = 0, deltaFreq = sampleRate/nSamples;
    Graphics2D g2d = (Graphics2D) g;
    
    System.out.println("---- deltaFreq: "+deltaFreq);
    // 195 pixels per decade above 10 Hz, so 100 Hz lands at x 195, 1 kHz at 390 and 20 kHz near
    // 643, the grid's right edge.
    xScale = 195;
    
    g2d.setColor(Color.decode("#000000"));
    g2d.drawLine(0,0,(int) (xScale*Math.log10(2000)), 0);
    g2d.drawLine(0,300,(int) (xScale*Math.log10(2000)), 300);
    
    double[] freq = {10, 20, 50, 100, 200, 500, 1000, 2000, 5000, 10000, 20000};
    String[] label = {"10Hz", "20Hz", "50Hz", "100Hz", "200Hz", "500Hz", "1kHz", "2kHz", "5kHz", "10kHz", ""};
    for(i = 0; i< freq.length; i++)
    {
    	// frequency lines
    	g2d.setColor(Color.decode("#CCCCCC"));
    	xp = (int) (xScale*Math.log10(freq[i]/10));
        g2d.drawLine(xp, 1, xp, 299);
        g2d.setColor(Color.decode("#000000"));
        g2d.drawString(label[i], xp+1, 295);
    }
    // db lines
    String[] dBLabel = {"","9dB","6dB","3dB","0dB","-3dB","-6dB","-9dB",""};
    for(i = 1; i< 8; i++)
    {
    	// amplitude axis
    	g2d.setColor(Color.decode("#CCCCCC"));
    	yp = (int) (i*37.5);
        g2d.drawLine(0, yp, 643, yp);
        g2d.setColor(Color.decode("#0000FF"));
        g2d.drawString(dBLabel[i], 647, yp+5);
    }
    
    // phase labels
    String[] omegaLabel = {"","\u03C0/2","0","-\u03C0/2",""};
    g2d.setColor(Color.decode("#00CC00"));
    for(n = 0; n< omegaLabel.length; n++)
    {
    	yp = n*75;
        g2d.drawString(omegaLabel[n], 678, yp+5);
    }

    for(i = 0; i< nSamples; i++)
    {
    	if((f>10)&&(f<20000))
    	{
    		xp = (int) (xScale*Math.log10(f/10));
    		yp = 150-(int) (250*amplitude[i]);
    		// A phase of π/2 maps to a y of about 75, the row where the π/2 label is drawn.
    		yp2 = 150-(int) (47.771*phase[i]);
    		if(phaseOnOff == 1)
    		{
	    		g2d.setColor(Color.decode("#00CC00"));
	    		g2d.drawLine(xm2, ym2, xp, yp2);
    		}
    		g2d.setColor(Color.decode("#0000FF"));
    		g2d.drawLine(xm, ym, xp, yp);
    		xm = xp; ym = yp;
    		xm2 = xp; ym2 = yp2;
    	}
    	f = f + deltaFreq;
    }
    ready = 1;
  }	//paintComponent
    
  public void run()
  {
    System.out.println("---- Equalizer ----");
  if(ready == 0) return;
  ready = 0;
   repaint();
  }    
    
    
}
