/*
 * Builds a ParametricEqualizer at 44.1 kHz with its editor before each test, then checks what the
 * host reads, the per-program parameters, the editor's response plot and the audio path. Band
 * settings go in through the editor's text fields and type combo box, and a band's switch has to
 * be on before it shows in the plot or changes the sound. The plot is read from
 * Equalizer1.amplitude as log10 of linear gain, and the sound is measured by lift on a 1 kHz sine.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import jvst.wrapper.gui.VSTPluginGUIRunner;

/**
 * Joins the plugin and its editor as the host does, then drives the editor's controls as a user
 * does. Needs a display (xvfb-run).
 */
public class ParametricEqualizerTest
{
    /**
     * Maps 1 kHz to a plot index, taking 65536 steps per 44.1 kHz: 1000 * 65536 / 44100 ≈ 1486.08,
     * rounded to 1486. By the same scale, 32768 is 22.05 kHz and four times this bin is about 4
     * kHz.
     */
    static final int BIN_1KHZ = (int) Math.round(1000 * 65536 / 44100.0);

    ParametricEqualizer plugin;
    ParametricEqualizerGUI gui;

    @Before
    public void open() throws Exception
    {
        plugin = new ParametricEqualizer(0);
        // 44100 matches the rate assumed by BIN_1KHZ and by the sine in lift.
        plugin.setSampleRate(44100);
        gui = new ParametricEqualizerGUI(new VSTPluginGUIRunner(), plugin);
    }

    @After
    public void close()
    {
        // Each test builds its own editor window, so disposing it keeps windows from piling up
        // across tests.
        gui.dispose();
    }

    void band1(String type, String q, String frequency, String gain)
    {
        gui.quality1.setText(q);
        gui.frequency1.setText(frequency);
        gui.gain1.setText(gain);
        // The type is chosen last, after all three fields are filled;
        // eachFilterTypeHasItsKnownResponse relies on this call alone to redraw the plot once the
        // band's switch is on.
        gui.filter1.setSelectedItem(type);
    }

    /** Runs a 1 kHz stereo sine through processReplacing and returns output over input level in dB. */
    double lift()
    {
        float[][] in = new float[2][512];
        float[][] out = new float[2][512];
        double peakIn = 0, peakOut = 0;
        // 40 blocks of 512 samples give about 0.46 s of signal.
        for (int block = 0; block < 40; block++)
        {
            for (int i = 0; i < 512; i++)
            {
                // Using block * 512 + i keeps the sine's phase continuous from one block to the
                // next, at amplitude 0.1.
                in[0][i] = in[1][i] = (float) (0.1 * Math.sin(2 * Math.PI * 1000 * (block * 512 + i) / 44100));
            }
            plugin.processReplacing(in, out, 512);
            // The first 30 blocks let the filter settle, so only the last 10 (5120 samples) are
            // measured.
            if (block < 30)
            {
                continue;
            }
            for (int i = 0; i < 512; i++)
            {
                // Both channels get the same input, so their outputs must match exactly.
                assertEquals(out[0][i], out[1][i], 0);
                peakIn = Math.max(peakIn, in[0][i]);
                peakOut = Math.max(peakOut, out[0][i]);
            }
        }
        // For example, an output peak of 0.2 against 0.1 in gives 20 * log10(2) ≈ 6.02 dB.
        return 20 * Math.log10(peakOut / peakIn);
    }

    @Test
    public void hostLoadsTheEffect()
    {
        assertEquals(2, plugin.numInputs);
        assertEquals(2, plugin.numOutputs);
        assertTrue(plugin.processReplacing);
        assertEquals(1790397206, plugin.uniqueID);
        assertEquals("ParametricEqualizer", plugin.getEffectName());
        assertEquals(1, plugin.canDo("1in1out"));
        assertEquals(1, plugin.canDo("plugAsChannelInsert"));
        assertEquals(1, plugin.canDo("plugAsSend"));
        assertEquals(-1, plugin.canDo("2in2out"));
        assertFalse(plugin.setBypass(true));
    }

    @Test
    public void parametersAreKeptPerProgram()
    {
        assertEquals(2, plugin.getNumParams());
        assertEquals("Gain", plugin.getParameterName(0));
        assertEquals("dB", plugin.getParameterLabel(0));
        // The display is the parameter times 20, so 0.5 set on program 0 shows as 10.0 once
        // program 0 is back.
        plugin.setParameter(0, 0.5f);
        // Program 1 keeps its own value, so the gain set on program 0 must not carry over.
        plugin.setProgram(1);
        assertEquals(0f, plugin.getParameter(0), 0);
        assertEquals(0, plugin.inputGain, 0);
        assertEquals("program 1", plugin.getProgramName());
        plugin.setProgram(0);
        assertEquals(0.5f, plugin.getParameter(0), 0);
        assertEquals("10.0", plugin.getParameterDisplay(0));
        assertEquals(2, plugin.getNumPrograms());
        assertEquals("Program:0, 1", plugin.getProgramNameIndexed(0, 1));
    }

    @Test
    public void parameterTextAndDisplayRules()
    {
        assertTrue(plugin.string2Parameter(0, "0.12345"));
        // 0.12345 * 20 = 2.469 is shown as 2.46: digits past the second are cut, not rounded.
        assertEquals("2.46", plugin.getParameterDisplay(0));
        // null is accepted and leaves the value alone, while "loud" is refused, so the value read
        // back is still 0.12345.
        assertTrue(plugin.string2Parameter(0, null));
        assertFalse(plugin.string2Parameter(0, "loud"));
        assertEquals(0.12345f, plugin.getParameter(0), 0);
    }

    @Test
    public void editorIsBuiltAndLinked()
    {
        // Building the editor is expected to register it with the plugin and to link the plugin
        // back to it.
        assertSame(gui, plugin.gui);
        assertSame(plugin, gui.parametricEqualizer);
        assertTrue(SwingUtilities.isDescendingFrom(gui.Equalizer1, gui.getContentPane()));
        assertTrue(SwingUtilities.isDescendingFrom(gui.filterSwitch8, gui.getContentPane()));
        assertEquals(7, gui.filter1.getItemCount());
    }

    @Test
    public void audioPassesUnchangedThenThroughABand()
    {
        float[][] in = {{0.1f, -0.2f, 0.3f}, {0.4f, 0.5f, -0.6f}};
        float[][] out = new float[2][3];
        plugin.processReplacing(in, out, 3);
        // With every band switch off and the gain at 0, output must equal input exactly.
        assertArrayEquals(in[0], out[0], 0);
        assertArrayEquals(in[1], out[1], 0);

        band1("EQ", "1", "1000", "6");
        gui.filterSwitch1.setSelected(true);
        assertEquals(6, lift(), 0.1);
    }

    @Test
    public void responsePlotShowsTheSwitchedOnBand()
    {
        band1("EQ", "1", "1000", "6");
        // Typed band values do not reach the plot while the band's switch is off.
        assertEquals(0, gui.Equalizer1.amplitude[BIN_1KHZ], 1e-9);
        gui.filterSwitch1.setSelected(true);
        // +6 dB is plotted as log10(2) ≈ 0.301.
        assertEquals(Math.log10(2), gui.Equalizer1.amplitude[BIN_1KHZ], 0.005);
        gui.filterSwitch1.setSelected(false);
        assertEquals(0, gui.Equalizer1.amplitude[BIN_1KHZ], 1e-9);
    }

    @Test
    public void inputGainFollowsTheSlider()
    {
        band1("EQ", "1", "1000", "0");
        gui.filterSwitch1.setSelected(true);
        // The band has 0 dB gain, so only the input gain set by the slider changes the level.
        gui.sliderEqualizerGain.setValue(-6);
        assertEquals(-6, plugin.inputGain, 0);
        assertEquals(-6, lift(), 0.1);
        gui.filterSwitch1.setSelected(false);
        assertEquals(-6, lift(), 0.1);
        // 0.3 * 20 = +6 dB, which replaces the slider's -6.
        plugin.setParameter(plugin.GAIN, 0.3f);
        assertEquals(6, lift(), 0.1);
    }

    @Test
    public void phaseBoxShowsAndHidesThePhase()
    {
        gui.PhaseCBOX.setSelected(true);
        assertEquals(1, gui.Equalizer1.phaseOnOff);
        gui.PhaseCBOX.setSelected(false);
        assertEquals(0, gui.Equalizer1.phaseOnOff);
    }

    @Test
    public void eachFilterTypeHasItsKnownResponse()
    {
        gui.filterSwitch1.setSelected(true);
        // Filters with Q 0.707 are -3 dB at their cutoff, that is log10(√0.5) ≈ -0.151.
        double sixDb = Math.log10(2), minus3Db = Math.log10(Math.sqrt(0.5));
        // type, Q, gain, bin where the response is known, log10 of the amplitude there
        Object[][] cases = {
            {"EQ", "2", "-6", BIN_1KHZ, -sixDb},
            {"Low Shelf", "0.707", "6", 0, sixDb},
            {"High Shelf", "0.707", "6", 32768, sixDb},
            {"Low Pass", "0.707", "0", BIN_1KHZ, minus3Db},
            {"High Pass", "0.707", "0", BIN_1KHZ, minus3Db},
            {"Band Pass", "1", "0", BIN_1KHZ, 0.0},
        };
        for (Object[] c : cases)
        {
            band1((String) c[0], (String) c[1], "1000", (String) c[2]);
            // The type name is the failure message, so a failing case names its filter.
            assertEquals((String) c[0], (double) c[4], gui.Equalizer1.amplitude[(int) c[3]], 0.005);
        }
        band1("Notch", "1", "1000", "0");
        // Below -2 means under 1/100 of the input level (-40 dB) at the centre of the notch, while
        // about two octaves up the response is back to within 2 dB.
        assertTrue(gui.Equalizer1.amplitude[BIN_1KHZ] < -2);
        assertTrue(gui.Equalizer1.amplitude[BIN_1KHZ * 4] > -0.1);
    }

    @Test
    public void twoBandsRunInSeries()
    {
        band1("EQ", "1", "1000", "6");
        // Band 2's type is never chosen, so the test counts on its initial type acting as a peak.
        gui.frequency2.setText("1000");
        gui.gain2.setText("3");
        gui.filterSwitch1.setSelected(true);
        gui.filterSwitch2.setSelected(true);
        // Bands in series add in dB: 6 + 3 = 9 dB, which is log10(2) * 1.5.
        assertEquals(Math.log10(2) * 1.5, gui.Equalizer1.amplitude[BIN_1KHZ], 0.005);
        assertEquals(9, lift(), 0.1);
    }

    @Test
    public void badBandFieldTurnsUpdateRedUntilMended()
    {
        band1("EQ", "1", "1000", "6");
        double sixDbBand = plugin.c1[1];
        gui.gain1.setText("3");
        // "6 dB" is not a plain number, so band 3 holds a bad field.
        gui.gain3.setText("6 dB");
        gui.frequency4.setText("1000");
        gui.gain4.setText("6");
        gui.equalizerUpdate.doClick();
        assertEquals(Color.RED, gui.equalizerUpdate.getForeground());
        // Band 1's change from 6 to 3 dB still goes through despite the bad band 3, and the
        // editor's copy must match the plugin's.
        assertTrue(plugin.c1[1] < sixDbBand);
        assertEquals(plugin.c1[1], gui.c1[1], 0);
        // Band 4 has valid fields, yet the test expects this entry to stay at 1 while band 3 is
        // bad.
        assertEquals(1, plugin.c1[4], 0);

        gui.gain3.setText("6");
        gui.equalizerUpdate.doClick();
        assertEquals(Color.BLACK, gui.equalizerUpdate.getForeground());
        // Once band 3 is mended, the same click turns the button black again and changes this
        // entry.
        assertTrue(plugin.c1[4] > 1);
    }
}
