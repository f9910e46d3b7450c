/*
 * Builds the Swing editor window for an eight-band parametric equalizer plugin, turns each band's
 * typed settings into normalized biquad coefficients, and plots the combined frequency response.
 * Edits in a band row, the Update button or a band's on/off box lead to calculateFilter, which
 * reads every row and writes coefficients both into this class's c1–c5 arrays and into the
 * plugin's arrays of the same names, and then to getFilterResponse, which runs a unit impulse
 * through the enabled bands, takes its FFT and hands log-magnitude and phase to the Equalizer
 * display. The per-band filterSwitch flags are mirrored on the plugin in the same way. init must
 * run before any event arrives, because it sets parametricEqualizer, which both compute methods
 * read for the sample rate.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jvst.wrapper.VSTPluginAdapter;
import jvst.wrapper.VSTPluginGUIAdapter;
import jvst.wrapper.gui.VSTPluginGUIRunner;

public class ParametricEqualizerGUI extends VSTPluginGUIAdapter implements ActionListener, ChangeListener, ItemListener {

    private VSTPluginAdapter pPlugin;

    /**
     * Entries are matched by exact string in getFilterCoefficients, so renaming one here without
     * changing its branch there leaves that type with no coefficient branch.
     */
    public String[] filterStrings = {"EQ", "Low Shelf", "High Shelf", "Low Pass", "High Pass", "Band Pass", "Notch"};

    /**
     * Per-band on/off flags, 1 meaning enabled; only indices 1 to 8 are used, index 0 and 9 upward
     * stay 0, and every write here is repeated on the plugin's array.
     */
    public int[] filterSwitch = new int[16];

    /**
     * c1 to c5 hold b0/a0, b1/a0, b2/a0, a1/a0 and a2/a0 for each band, indexed 1 to 8;
     * getFilterResponse reads these copies, not the plugin's.
     */
    public double[] c1 = new double[32];

    public double[] c2 = new double[32];

    public double[] c3 = new double[32];

    public double[] c4 = new double[32];

    public double[] c5 = new double[32];

    /**
     * FFT length; the transform in getFilterResponse is radix-2 only, so this must stay a power of
     * two, and it sets the bin spacing, e.g. 44100 / 65536 ≈ 0.673 Hz per bin.
     */
    public int nSamples = 65536;

    /**
     * Per-bin log10 magnitude and phase in radians, filled by getFilterResponse and copied into
     * the display.
     */
    public double[] amplitude = new double[nSamples];

    public double[] phase = new double[nSamples];

    /**
     * Whole-decibel input gain from -20 to +20, passed to the plugin on every change.
     */
    public JSlider sliderEqualizerGain = new JSlider(JSlider.HORIZONTAL, -20, 20, 0);

    public JButton equalizerUpdate = new JButton("Update");

    public JCheckBox PhaseCBOX = new JCheckBox("Phase", false);

    public JComboBox filter1 = new JComboBox(filterStrings);

    /**
     * Each band row has a type combo, Q, frequency in Hz, gain in dB and an on/off box, matching
     * the header label's column order; text fields are parsed only when calculateFilter runs.
     */
    public JTextField quality1 = new JTextField("0.707", 4);

    public JTextField frequency1 = new JTextField("0", 5);

    public JTextField gain1 = new JTextField("0", 3);

    public JCheckBox filterSwitch1 = new JCheckBox("", false);

    public JComboBox filter2 = new JComboBox(filterStrings);

    public JTextField quality2 = new JTextField("0.707", 4);

    public JTextField frequency2 = new JTextField("0", 5);

    public JTextField gain2 = new JTextField("0", 3);

    public JCheckBox filterSwitch2 = new JCheckBox("", false);

    public JComboBox filter3 = new JComboBox(filterStrings);

    public JTextField quality3 = new JTextField("0.707", 4);

    public JTextField frequency3 = new JTextField("0", 5);

    public JTextField gain3 = new JTextField("0", 3);

    public JCheckBox filterSwitch3 = new JCheckBox("", false);

    public JComboBox filter4 = new JComboBox(filterStrings);

    public JTextField quality4 = new JTextField("0.707", 4);

    public JTextField frequency4 = new JTextField("0", 5);

    public JTextField gain4 = new JTextField("0", 3);

    public JCheckBox filterSwitch4 = new JCheckBox("", false);

    public JComboBox filter5 = new JComboBox(filterStrings);

    public JTextField quality5 = new JTextField("0.707", 4);

    public JTextField frequency5 = new JTextField("0", 5);

    public JTextField gain5 = new JTextField("0", 3);

    public JCheckBox filterSwitch5 = new JCheckBox("", false);

    public JComboBox filter6 = new JComboBox(filterStrings);

    public JTextField quality6 = new JTextField("0.707", 4);

    public JTextField frequency6 = new JTextField("0", 5);

    public JTextField gain6 = new JTextField("0", 3);

    public JCheckBox filterSwitch6 = new JCheckBox("", false);

    public JComboBox filter7 = new JComboBox(filterStrings);

    public JTextField quality7 = new JTextField("0.707", 4);

    public JTextField frequency7 = new JTextField("0", 5);

    public JTextField gain7 = new JTextField("0", 3);

    public JCheckBox filterSwitch7 = new JCheckBox("", false);

    public JComboBox filter8 = new JComboBox(filterStrings);

    public JTextField quality8 = new JTextField("0.707", 4);

    public JTextField frequency8 = new JTextField("0", 5);

    public JTextField gain8 = new JTextField("0", 3);

    public JCheckBox filterSwitch8 = new JCheckBox("", false);

    /**
     * Display panel created in CreateComponents; its sampleRate, amplitude, phase and phaseOnOff
     * fields are set from this class before each run call.
     */
    public Equalizer Equalizer1;

    /**
     * Stays null until init casts the plugin, so calls to the compute methods before init would
     * fail on it.
     */
    ParametricEqualizer parametricEqualizer = null;

    /**
     * Lays out a vertical main panel with two rows: the top holds the gain slider, Update button
     * and Phase box, the bottom holds the nine-row band grid beside the 700 by 301 display; every
     * interactive control is registered with this object as its listener.
     */
    public Component CreateComponents() {
        JPanel mainPanel = new JPanel(); //This panel has everything on it
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.PAGE_AXIS)); //set layout to vertical
        JPanel ph1 = new JPanel();
        mainPanel.add(ph1); //add it to the MainPanel
        JPanel ph2 = new JPanel();
        mainPanel.add(ph2); //add it to the MainPanel
        JPanel sub0Equalizer = new JPanel(); //This holds the gain slider, update button and phase toggle
        ph1.add(sub0Equalizer);
        JPanel sub1Equalizer = new JPanel(); //This holds the band controls and the graphical display panel
        ph2.add(sub1Equalizer);

        // GridLayout with zero rows and one column stacks the header and the eight band rows
        // vertically, one per row; the single FlowLayout instance is shared by all nine row
        // panels.
        GridLayout eqGridLayout = new GridLayout(0, 1);
        FlowLayout eqFlowLayout = new FlowLayout();
        JPanel eqGrid = new JPanel(eqGridLayout);
        JPanel eqGrid0 = new JPanel(eqFlowLayout);
        eqGrid.add(eqGrid0);
        JPanel eqGrid1 = new JPanel(eqFlowLayout);
        eqGrid.add(eqGrid1);
        JPanel eqGrid2 = new JPanel(eqFlowLayout);
        eqGrid.add(eqGrid2);
        JPanel eqGrid3 = new JPanel(eqFlowLayout);
        eqGrid.add(eqGrid3);
        JPanel eqGrid4 = new JPanel(eqFlowLayout);
        eqGrid.add(eqGrid4);
        JPanel eqGrid5 = new JPanel(eqFlowLayout);
        eqGrid.add(eqGrid5);
        JPanel eqGrid6 = new JPanel(eqFlowLayout);
        eqGrid.add(eqGrid6);
        JPanel eqGrid7 = new JPanel(eqFlowLayout);
        eqGrid.add(eqGrid7);
        JPanel eqGrid8 = new JPanel(eqFlowLayout);
        eqGrid.add(eqGrid8);

        JLabel equalizerLABEL = new JLabel("Filter  |  Q  |  Frequency [HZ]  |  Gain [dB]  |  ON/Off");
        JLabel equalizerGainLABEL = new JLabel("    Gain [dB]: ");

        sub0Equalizer.add(equalizerGainLABEL);
        sub0Equalizer.add(sliderEqualizerGain);
        sub0Equalizer.add(equalizerUpdate);
        // Pressing Update recomputes from all rows, which is the only way to apply text that was
        // typed without pressing Enter.
        equalizerUpdate.addActionListener(this);
        sub0Equalizer.add(PhaseCBOX);
        PhaseCBOX.addItemListener(this);
        PhaseCBOX.setForeground(Color.decode("#00CC00"));

        sub1Equalizer.add(eqGrid);

        Equalizer1 = new Equalizer();
        Equalizer1.setPreferredSize(new Dimension(700, 301));
        sub1Equalizer.add(Equalizer1);


        sliderEqualizerGain.addChangeListener(this);
        sliderEqualizerGain.setName("Equalizer Input Gain");
        sliderEqualizerGain.setMajorTickSpacing(10);
        sliderEqualizerGain.setMinorTickSpacing(2);
        sliderEqualizerGain.setPaintTicks(true);
        sliderEqualizerGain.setPaintLabels(true);
        sliderEqualizerGain.addChangeListener(this);

        eqGrid0.add(equalizerLABEL);

        // Text fields fire actionPerformed when Enter is pressed, combo boxes when the selection
        // changes; both end in a full recompute.
        eqGrid1.add(filter1);
        filter1.addActionListener(this);
        eqGrid1.add(quality1);
        quality1.addActionListener(this);
        eqGrid1.add(frequency1);
        frequency1.addActionListener(this);
        eqGrid1.add(gain1);
        gain1.addActionListener(this);
        eqGrid1.add(filterSwitch1);

        eqGrid2.add(filter2);
        filter2.addActionListener(this);
        eqGrid2.add(quality2);
        quality2.addActionListener(this);
        eqGrid2.add(frequency2);
        frequency2.addActionListener(this);
        eqGrid2.add(gain2);
        gain2.addActionListener(this);
        eqGrid2.add(filterSwitch2);

        eqGrid3.add(filter3);
        filter3.addActionListener(this);
        eqGrid3.add(quality3);
        quality3.addActionListener(this);
        eqGrid3.add(frequency3);
        frequency3.addActionListener(this);
        eqGrid3.add(gain3);
        gain3.addActionListener(this);
        eqGrid3.add(filterSwitch3);

        eqGrid4.add(filter4);
        filter4.addActionListener(this);
        eqGrid4.add(quality4);
        quality4.addActionListener(this);
        eqGrid4.add(frequency4);
        frequency4.addActionListener(this);
        eqGrid4.add(gain4);
        gain4.addActionListener(this);
        eqGrid4.add(filterSwitch4);

        eqGrid5.add(filter5);
        filter5.addActionListener(this);
        eqGrid5.add(quality5);
        quality5.addActionListener(this);
        eqGrid5.add(frequency5);
        frequency5.addActionListener(this);
        eqGrid5.add(gain5);
        gain5.addActionListener(this);
        eqGrid5.add(filterSwitch5);

        eqGrid6.add(filter6);
        filter6.addActionListener(this);
        eqGrid6.add(quality6);
        quality6.addActionListener(this);
        eqGrid6.add(frequency6);
        frequency6.addActionListener(this);
        eqGrid6.add(gain6);
        gain6.addActionListener(this);
        eqGrid6.add(filterSwitch6);


        eqGrid7.add(filter7);
        filter7.addActionListener(this);
        eqGrid7.add(quality7);
        quality7.addActionListener(this);
        eqGrid7.add(frequency7);
        frequency7.addActionListener(this);
        eqGrid7.add(gain7);
        gain7.addActionListener(this);
        eqGrid7.add(filterSwitch7);

        eqGrid8.add(filter8);
        filter8.addActionListener(this);
        eqGrid8.add(quality8);
        quality8.addActionListener(this);
        eqGrid8.add(frequency8);
        frequency8.addActionListener(this);
        eqGrid8.add(gain8);
        gain8.addActionListener(this);
        eqGrid8.add(filterSwitch8);

        // The on/off boxes use item events so both selecting and deselecting reach
        // itemStateChanged.
        filterSwitch1.addItemListener(this);
        filterSwitch2.addItemListener(this);
        filterSwitch3.addItemListener(this);
        filterSwitch4.addItemListener(this);
        filterSwitch5.addItemListener(this);
        filterSwitch6.addItemListener(this);
        filterSwitch7.addItemListener(this);
        filterSwitch8.addItemListener(this);

        return mainPanel;
    }

    /**
     * The superclass constructor runs first, so the inherited plugin reference is in place when
     * init casts it.
     */
    public ParametricEqualizerGUI(VSTPluginGUIRunner runner, VSTPluginAdapter plug) throws Exception {
        super(runner, plug);
        log("ParametricEqualizerGUI <init>");
        setTitle("Parametric Equalizer v0.7 / www.audio-plugins.example");
        setSize(1024, 450);
        setResizable(false);
        this.pPlugin = plug;
        init(); //create the layout
    }

    /**
     * Links the plugin and this editor both ways before building the controls: the plugin receives
     * a gui reference and this class keeps the cast plugin for the sample rate and the shared
     * coefficient arrays.
     */
    public void init() {

        // The cast throws ClassCastException if the adapter passed to the constructor is not a
        // ParametricEqualizer.
        parametricEqualizer = (ParametricEqualizer) plugin;
        parametricEqualizer.gui = this;

        Component contents = CreateComponents();
        getContentPane().add(contents, BorderLayout.CENTER);
    }

    /**
     * Computes one second-order section for the given band and stores it normalized by a0, so the
     * difference equation can treat the leading feedback coefficient as 1.
     */
    public void getFilterCoefficients(int filterNumber, String filterType, double quality, double frequency, double dBgain) {

        double A = 0;
        double w0 = 0;
        double alpha = 0;
        double b0 = 0;
        double b1 = 0;
        double b2 = 0;
        double a0 = 0;
        double a1 = 0;
        double a2 = 0;

        // A is the linear amplitude from half the decibel gain, e.g. 6 dB gives 10^(6/40) ≈ 1.413;
        // only the EQ and shelf branches use it.
        A = Math.pow(10, dBgain / 40);
        // Normalized angular frequency in radians per sample, e.g. 1000 Hz at 44100 Hz gives
        // 2π·1000/44100 ≈ 0.1425.
        w0 = 2 * Math.PI * frequency / parametricEqualizer.sampleRate;
        // Bandwidth term from Q, e.g. with w0 ≈ 0.1425 and Q 0.707, sin(w0) ≈ 0.1420 and alpha ≈
        // 0.1420 / 1.414 ≈ 0.1004; Q of 0 divides by zero here.
        alpha = Math.sin(w0) / (2 * quality);

        //------LPF------
        if (filterType.equals("Low Pass")) {
            // Each branch is a separate if, not else-if; since the type names differ, at most one
            // branch assigns, and a name with no branch leaves all six coefficients at 0.
            b0 = (1 - Math.cos(w0)) / 2;
            b1 = 1 - Math.cos(w0);
            b2 = (1 - Math.cos(w0)) / 2;
            a0 = 1 + alpha;
            a1 = -2 * Math.cos(w0);
            a2 = 1 - alpha;
        }
        //------HPF------
        if (filterType.equals("High Pass")) {
            b0 = (1 + Math.cos(w0)) / 2;
            b1 = -(1 + Math.cos(w0));
            b2 = (1 + Math.cos(w0)) / 2;
            a0 = 1 + alpha;
            a1 = -2 * Math.cos(w0);
            a2 = 1 - alpha;
        }
        //------BPF------
        if (filterType.equals("Band Pass")) {
            b0 = alpha;
            b1 = 0;
            b2 = -alpha;
            a0 = 1 + alpha;
            a1 = -2 * Math.cos(w0);
            a2 = 1 - alpha;
        }
        //------NOTCH FILTER------
        if (filterType.equals("Notch")) {
            b0 = 1;
            b1 = -2 * Math.cos(w0);
            b2 = 1;
            a0 = 1 + alpha;
            a1 = -2 * Math.cos(w0);
            a2 = 1 - alpha;
        }
        //------APF------
        if (filterType.equals("All Pass")) {
            b0 = 1 - alpha;
            b1 = -2 * Math.cos(w0);
            b2 = 1 + alpha;
            a0 = 1 + alpha;
            a1 = -2 * Math.cos(w0);
            a2 = 1 - alpha;
        }
        //------EQ------
        if (filterType.equals("EQ")) {
            // Peaking band: the gain enters only through alpha·A on the numerator and alpha/A on
            // the denominator, so 0 dB gives A = 1, equal numerator and denominator, and a flat
            // response.
            b0 = 1 + (alpha * A);
            b1 = -2 * Math.cos(w0);
            b2 = 1 - (alpha * A);
            a0 = 1 + (alpha / A);
            a1 = -2 * Math.cos(w0);
            a2 = 1 - (alpha / A);
        }
        //------LowShelf------
        if (filterType.equals("Low Shelf")) {
            // Shelf formulas use √A·alpha for the transition slope; with 0 dB, A = 1, the (A - 1)
            // terms vanish and the numerator matches the denominator, again flat.
            b0 = A * ((A + 1) - (A - 1) * Math.cos(w0) + 2 * Math.sqrt(A) * alpha);
            b1 = 2 * A * ((A - 1) - (A + 1) * Math.cos(w0));
            b2 = A * ((A + 1) - (A - 1) * Math.cos(w0) - 2 * Math.sqrt(A) * alpha);
            a0 = (A + 1) + (A - 1) * Math.cos(w0) + 2 * Math.sqrt(A) * alpha;
            a1 = -2 * ((A - 1) + (A + 1) * Math.cos(w0));
            a2 = (A + 1) + (A - 1) * Math.cos(w0) - 2 * Math.sqrt(A) * alpha;
        }
        //------HighShelf------
        if (filterType.equals("High Shelf")) {
            b0 = A * ((A + 1) + (A - 1) * Math.cos(w0) + 2 * Math.sqrt(A) * alpha);
            b1 = -2 * A * ((A - 1) + (A + 1) * Math.cos(w0));
            b2 = A * ((A + 1) + (A - 1) * Math.cos(w0) - 2 * Math.sqrt(A) * alpha);
            a0 = (A + 1) - (A - 1) * Math.cos(w0) + 2 * Math.sqrt(A) * alpha;
            a1 = 2 * ((A - 1) - (A + 1) * Math.cos(w0));
            a2 = (A + 1) - (A - 1) * Math.cos(w0) - 2 * Math.sqrt(A) * alpha;
        }

        //Store Coefficients in array
        c1[filterNumber] = b0 / a0;
        // The same normalized value goes into this GUI's array and the plugin's array, so both
        // always hold identical coefficients for the band.
        parametricEqualizer.c1[filterNumber] = b0 / a0;

        c2[filterNumber] = b1 / a0;
        parametricEqualizer.c2[filterNumber] = b1 / a0;

        c3[filterNumber] = b2 / a0;
        parametricEqualizer.c3[filterNumber] = b2 / a0;

        c4[filterNumber] = a1 / a0;
        parametricEqualizer.c4[filterNumber] = a1 / a0;

        c5[filterNumber] = a2 / a0;
        parametricEqualizer.c5[filterNumber] = a2 / a0;
    }

    /**
     * Recomputes all eight bands from their current fields, enabled or not, so switching a band on
     * later needs no fresh parse of that row.
     */
    public void calculateFilter() {

        try {
            // Resetting the Update button text to black clears a red mark left by an earlier parse
            // failure.
            equalizerUpdate.setForeground(Color.decode("#000000"));
            // Double.valueOf throws NumberFormatException on text such as an empty field; bands
            // processed before the bad row keep their new coefficients and those after it keep
            // their old ones.
            getFilterCoefficients(1, (String) filter1.getSelectedItem(), Double.valueOf(quality1.getText()), Double.valueOf(frequency1.getText()), Double.valueOf(gain1.getText()));
            getFilterCoefficients(2, (String) filter2.getSelectedItem(), Double.valueOf(quality2.getText()), Double.valueOf(frequency2.getText()), Double.valueOf(gain2.getText()));
            getFilterCoefficients(3, (String) filter3.getSelectedItem(), Double.valueOf(quality3.getText()), Double.valueOf(frequency3.getText()), Double.valueOf(gain3.getText()));
            getFilterCoefficients(4, (String) filter4.getSelectedItem(), Double.valueOf(quality4.getText()), Double.valueOf(frequency4.getText()), Double.valueOf(gain4.getText()));
            getFilterCoefficients(5, (String) filter5.getSelectedItem(), Double.valueOf(quality5.getText()), Double.valueOf(frequency5.getText()), Double.valueOf(gain5.getText()));
            getFilterCoefficients(6, (String) filter6.getSelectedItem(), Double.valueOf(quality6.getText()), Double.valueOf(frequency6.getText()), Double.valueOf(gain6.getText()));
            getFilterCoefficients(7, (String) filter7.getSelectedItem(), Double.valueOf(quality7.getText()), Double.valueOf(frequency7.getText()), Double.valueOf(gain7.getText()));
            getFilterCoefficients(8, (String) filter8.getSelectedItem(), Double.valueOf(quality8.getText()), Double.valueOf(frequency8.getText()), Double.valueOf(gain8.getText()));

        } catch (NumberFormatException e) {
            // Red button text is the only sign shown that a field failed to parse.
            equalizerUpdate.setForeground(Color.decode("#FF0000"));
        }
    }

    /**
     * Measures the cascade's response by filtering a unit impulse through each enabled band in
     * turn, then transforming the result; xf and yf are local, so each call starts from zero
     * filter state.
     */
    public void getFilterResponse() {

        double[][] xf = new double[32][4];
        double[][] yf = new double[32][4];
        int fNumber = 0;
        int s = 0;
        // For 65536 samples this gives 16 butterfly stages.
        int m = (int) Math.round(Math.log(nSamples) / Math.log(2)); //number of fft stages (log2 of length)
        double[] signal = new double[nSamples];

        int dir = 1;
        int n, i, i1, j, k, l, l1, l2;
        double c1f, c2f, tx, ty, t1, t2, u1, u2, z;
        double[] yin = new double[nSamples];
        double[] xin;

        /**
         * ********Dirac Peak erzeugen********
         */
        for (s = 0; s < nSamples; s++) {
            signal[s] = 0;
            if (s == 0) {
                // Impulse height equals the FFT length so that after the 1/n scaling below a plain
                // impulse has magnitude 1 in every bin, and log10(1) = 0 marks unity gain.
                signal[s] = nSamples;
            }
        }

        /**
         * *********Calculate direct Form I*********
         */
        for (fNumber = 1; fNumber <= 8; fNumber++) {
            // Bands run in order 1 to 8, each overwriting signal in place, so the next band
            // filters the previous band's output; with all bands off the impulse passes unchanged.
            if (filterSwitch[fNumber] == 1) {
                for (s = 0; s < nSamples; s++) {
                    xf[fNumber][0] = xf[fNumber][1];
                    xf[fNumber][1] = xf[fNumber][2];
                    xf[fNumber][2] = signal[s];
                    yf[fNumber][0] = yf[fNumber][1];
                    yf[fNumber][1] = yf[fNumber][2];
                    // Direct Form I: y[n] = c1·x[n] + c2·x[n-1] + c3·x[n-2] - c4·y[n-1] -
                    // c5·y[n-2], using the a0-normalized coefficients.
                    yf[fNumber][2] = (c1[fNumber] * xf[fNumber][2]) + (c2[fNumber] * xf[fNumber][1]) + (c3[fNumber] * xf[fNumber][0]) - (c4[fNumber] * yf[fNumber][1]) - (c5[fNumber] * yf[fNumber][0]);
                    signal[s] = yf[fNumber][2];
                }
            }
        }
        // xin aliases signal, so the FFT below overwrites the filtered samples in place; the
        // imaginary part starts at zero because the input is real.
        xin = signal;

        /**
         * *****Do the fft********
         */
        for (n = 0; n < nSamples; n++) {
            yin[n] = 0;
        }

        n = nSamples;
        int halfN = n >> 1;

        // Bit-reversal reordering: j tracks the bit-reversed value of i, e.g. with n = 8, i = 1
        // pairs with j = 4, and swapping only when i < j exchanges each pair once.
        j = 0;
        for (i = 0; i < n - 1; i++) {
            if (i < j) {
                tx = xin[i];
                ty = yin[i];
                xin[i] = xin[j];
                yin[i] = yin[j];
                xin[j] = tx;
                yin[j] = ty;
            }
            // Adding one to j in reversed bit order: clear the leading set bits from the top down,
            // then set the first clear one.
            k = halfN;
            while (k <= j) {
                j = j - k;
                k = k >> 1;
            }
            j = j + k;
        }

        // Twiddle step for the first stage is the angle π, cosine -1 and sine 0; each later stage
        // halves the angle.
        c1f = -1.0;
        c2f = 0.0;
        l2 = 1;
        for (l = 0; l < m; l++) {
            l1 = l2;
            l2 <<= 1;
            u1 = 1.0;
            u2 = 0.0;
            for (j = 0; j < l1; j++) {
                // Butterflies for stage l combine elements l1 apart in groups of l2, with the
                // rotating factor (u1, u2) shared by all pairs at offset j.
                for (i = j; i < n; i += l2) {
                    i1 = i + l1;
                    t1 = u1 * xin[i1] - u2 * yin[i1];
                    t2 = u1 * yin[i1] + u2 * xin[i1];
                    xin[i1] = xin[i] - t1;
                    yin[i1] = yin[i] - t2;
                    xin[i] += t1;
                    yin[i] += t2;
                }
                // Rotates (u1, u2) by the stage step (c1f, c2f) by complex multiplication, moving
                // to the next twiddle factor.
                z = u1 * c1f - u2 * c2f;
                u2 = u1 * c2f + u2 * c1f;
                u1 = z;
            }
            // Half-angle identities give the next stage's step from the current cosine; negating
            // the sine for dir 1 makes this the forward transform with negative exponent.
            c2f = Math.sqrt((1.0 - c1f) / 2.0);
            if (dir == 1) {
                c2f = -c2f;
            }
            c1f = Math.sqrt((1.0 + c1f) / 2.0);
        }

        // Scaling for forward transform 
        if (dir == 1) {
            for (i = 0; i < n; i++) {
                // Divides by n to undo the impulse height; a bin of zero magnitude gives log10(0),
                // which is negative infinity.
                xin[i] /= n;
                yin[i] /= n;

                // Amplitude: log10 of the magnitude
                amplitude[i] = ((Math.log10(Math.sqrt((xin[i] * xin[i]) + (yin[i] * yin[i])))));
                //Phase: -pi to +pi
                phase[i] = Math.atan2(yin[i], xin[i]);
            }
        }
        // Init and run equalizer graphics 
        Equalizer1.sampleRate = parametricEqualizer.sampleRate;
        // The display arrays are overwritten in full, so they must be at least nSamples long.
        for (i = 0; i < nSamples; i++) {
            Equalizer1.amplitude[i] = amplitude[i];
            Equalizer1.phase[i] = phase[i];
        }
        // Display runs after all arrays and the sample rate are set.
        Equalizer1.run();
    }

    //Event Listener
    @Override
    public void stateChanged(ChangeEvent e) {
        // Slider value is an integer in decibels; the plugin receives it unconverted.
        if (e.getSource() == sliderEqualizerGain) {
            parametricEqualizer.inputGain = sliderEqualizerGain.getValue();
        }
    }

    /**
     * Every band control and the Update button trigger the same recompute-then-redraw pair; the
     * separate checks only filter out sources this method is not meant for.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == equalizerUpdate) {
            calculateFilter();
            getFilterResponse();
        }
        if (e.getSource() == gain1) {
            calculateFilter();
            getFilterResponse();
        }
        if (e.getSource() == filter1) {
            calculateFilter();
            getFilterResponse();
        }
        if (e.getSource() == quality1) {
            calculateFilter();
            getFilterResponse();
        }
        if (e.getSource() == frequency1) {
            calculateFilter();
            getFilterResponse();
        }
        //----------------------------------
        if (e.getSource() == gain2) {
            calculateFilter();
            getFilterResponse();
        }
        if (e.getSource() == filter2) {
            calculateFilter();
            getFilterResponse();
        }
        if (e.getSource() == quality2) {
            calculateFilter();
            getFilterResponse();
        }
        if (e.getSource() == frequency2) {
            calculateFilter();
            getFilterResponse();
        }
        //----------------------------------
        if (e.getSource() == gain3) {
            calculateFilter();
            getFilterResponse();
        }
        if (e.getSource() == filter3) {
            calculateFilter();
            getFilterResponse();
        }
        if (e.getSource() == quality3) {
            calculateFilter();
            getFilterResponse();
        }
        if (e.getSource() == frequency3) {
            calculateFilter();
            getFilterResponse();
        }
        //----------------------------------
        if (e.getSource() == gain4) {
            calculateFilter();
            getFilterResponse();
        }
        if (e.getSource() == filter4) {
            calculateFilter();
            getFilterResponse();
        }
        if (e.getSource() == quality4) {
            calculateFilter();
            getFilterResponse();
        }
        if (e.getSource() == frequency4) {
            calculateFilter();
            getFilterResponse();
        }
        //----------------------------------
        if (e.getSource() == gain5) {
            calculateFilter();
            getFilterResponse();
        }
        if (e.getSource() == filter5) {
            calculateFilter();
            getFilterResponse();
        }
        if (e.getSource() == quality5) {
            calculateFilter();
            getFilterResponse();
        }
        if (e.getSource() == frequency5) {
            calculateFilter();
            getFilterResponse();
        }

        //----------------------------------
        if (e.getSource() == gain6) {
            calculateFilter();
            getFilterResponse();
        }
        if (e.getSource() == filter6) {
            calculateFilter();
            getFilterResponse();
        }
        if (e.getSource() == quality6) {
            calculateFilter();
            getFilterResponse();
        }
        if (e.getSource() == frequency6) {
            calculateFilter();
            getFilterResponse();
        }
        //----------------------------------
        if (e.getSource() == gain7) {
            calculateFilter();
            getFilterResponse();
        }
        if (e.getSource() == filter7) {
            calculateFilter();
            getFilterResponse();
        }
        if (e.getSource() == quality7) {
            calculateFilter();
            getFilterResponse();
        }
        if (e.getSource() == frequency7) {
            calculateFilter();
            getFilterResponse();
        }
        //----------------------------------
        if (e.getSource() == gain8) {
            calculateFilter();
            getFilterResponse();
        }
        if (e.getSource() == filter8) {
            calculateFilter();
            getFilterResponse();
        }
        if (e.getSource() == quality8) {
            calculateFilter();
            getFilterResponse();
        }
        if (e.getSource() == frequency8) {
            calculateFilter();
            getFilterResponse();
        }
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        // Toggling phase display only changes the display flag and reruns it, with no coefficient
        // or FFT recompute.
        if (e.getSource() == PhaseCBOX) {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                Equalizer1.phaseOnOff = 1;
                Equalizer1.run();
            }
            if (e.getStateChange() == ItemEvent.DESELECTED) {
                Equalizer1.phaseOnOff = 0;
                Equalizer1.run();
            }
        }

        // Enabling a band sets the flag here and on the plugin, then recomputes coefficients and
        // the response so the curve includes it.
        if (e.getSource() == filterSwitch1) {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                filterSwitch[1] = 1;
                parametricEqualizer.filterSwitch[1] = 1;
                calculateFilter();
                getFilterResponse();
            } else {
                // Disabling needs no coefficient recompute, since getFilterResponse skips bands
                // whose flag is 0.
                filterSwitch[1] = 0;
                parametricEqualizer.filterSwitch[1] = 0;
                getFilterResponse();
            }
        }
        if (e.getSource() == filterSwitch2) {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                filterSwitch[2] = 1;
                parametricEqualizer.filterSwitch[2] = 1;
                calculateFilter();
                getFilterResponse();
            } else {
                filterSwitch[2] = 0;
                parametricEqualizer.filterSwitch[2] = 0;
                getFilterResponse();
            }
        }
        if (e.getSource() == filterSwitch3) {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                filterSwitch[3] = 1;
                parametricEqualizer.filterSwitch[3] = 1;
                calculateFilter();
                getFilterResponse();
            } else {
                filterSwitch[3] = 0;
                parametricEqualizer.filterSwitch[3] = 0;
                getFilterResponse();
            }
        }
        if (e.getSource() == filterSwitch4) {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                filterSwitch[4] = 1;
                parametricEqualizer.filterSwitch[4] = 1;
                calculateFilter();
                getFilterResponse();
            } else {
                filterSwitch[4] = 0;
                parametricEqualizer.filterSwitch[4] = 0;
                getFilterResponse();
            }
        }
        if (e.getSource() == filterSwitch5) {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                filterSwitch[5] = 1;
                parametricEqualizer.filterSwitch[5] = 1;
                calculateFilter();
                getFilterResponse();
            } else {
                filterSwitch[5] = 0;
                parametricEqualizer.filterSwitch[5] = 0;
                getFilterResponse();
            }
        }
        if (e.getSource() == filterSwitch6) {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                filterSwitch[6] = 1;
                parametricEqualizer.filterSwitch[6] = 1;
                calculateFilter();
                getFilterResponse();
            } else {
                filterSwitch[6] = 0;
                parametricEqualizer.filterSwitch[6] = 0;
                getFilterResponse();
            }
        }
        if (e.getSource() == filterSwitch7) {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                filterSwitch[7] = 1;
                parametricEqualizer.filterSwitch[7] = 1;
                calculateFilter();
                getFilterResponse();
            } else {
                filterSwitch[7] = 0;
                parametricEqualizer.filterSwitch[7] = 0;
                getFilterResponse();
            }
        }
        if (e.getSource() == filterSwitch8) {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                filterSwitch[8] = 1;
                parametricEqualizer.filterSwitch[8] = 1;
                calculateFilter();
                getFilterResponse();
            } else {
                filterSwitch[8] = 0;
                parametricEqualizer.filterSwitch[8] = 0;
                getFilterResponse();
            }
        }
    }
}
