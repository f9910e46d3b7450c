/*
 * Exposes a stereo VST effect through the jvst wrapper: the host reads and sets parameters and
 * programs, then calls processReplacing with blocks of audio. Each program row stores raw
 * parameter values, and the gain entry, scaled by 20 into dB, is cached in inputGain whenever a
 * parameter or program is set. Processing multiplies both channels by the linear gain. It then
 * runs them in series through each switched-on biquad section among filters 1 to 8, keeping each
 * filter's history across blocks.
 */
import jvst.wrapper.VSTPluginAdapter;

public class ParametricEqualizer extends VSTPluginAdapter
{
    // parameters
    public int GAIN = 0;            // 0
    public int NOOP = 1;
    public int NUM_PARAMS = 2;
    public int Bypass = 0;
    public String[] PARAM_NAMES = {"Gain", ""};
    public String[] PARAM_LABELS = {"dB", ""};
    /**
     * Multiplier from stored value to shown value; for the gain, a stored 0.3 becomes 6 dB.
     */
    public float[] PARAM_PRINT_MUL = {20f,1f};
    /**
     * One row per program and one column per parameter; both rows start at zero gain.
     */
    public float[][] programs = { {0.0f, 0}, {0, 0} };
	public double inputGain = 0;
    public float sampleRate = 44100;
    public int currentProgram = 0;
    
    // filter section
    public double[][] xl = new double[32][4];
    /**
     * History per filter and channel: index 2 is the newest sample and 0 the oldest, and the
     * values persist between calls so each filter runs on across block boundaries.
     */
    public double[][] yl = new double[32][4];
    public double[][] xr = new double[32][4];
    public double[][] yr = new double[32][4];
    /**
     * Coefficients per filter: c1 to c3 weight the current and two previous inputs, and c4 and c5
     * weight the two previous outputs.
     */
    public double[] c1 = new double[32];
    public double[] c2 = new double[32];
    public double[] c3 = new double[32];
    public double[] c4 = new double[32];
    public double[] c5 = new double[32];
    /**
     * A filter is processed only when its entry is exactly 1.
     */
    public int[] filterSwitch = new int[16];
    
    public double[] tmpLeft = new double[32*1024];
    public double[] tmpRight = new double[32*1024];
    
    ParametricEqualizerGUI gui = null;
    
    public ParametricEqualizer(long wrapper) 
    {
    	super(wrapper);
        currentProgram = 0;
        setNumInputs(2);          // stereo in
        setNumOutputs(2);         // stereo out
        // Tells the host it may call processReplacing, which overwrites the output buffers.
        canProcessReplacing(true);
        setUniqueID(1790397206);     // every plugin needs a unique id.
        log("Constructor ParametricEqualizer() INVOKED!");
    }

    // ------------------------------------------------------------------
    // plugin support
    public int canDo(String feature) 
    {
    	int ret = -1;
        // Any feature other than these three yields -1.
        if(feature.equals("1in1out")) ret = 1;
        if(feature.equals("plugAsChannelInsert")) ret=1;
        if(feature.equals("plugAsSend")) ret=1;
        log("canDo: " + feature + " = " + ret);
        return ret;
    }
    public String getProductString() 
    {
    	return "ParametricEqualizer";
    }

    public String getVendorString() 
    {
    	return "http://www.vendor.example";
    }

    public String getEffectName() 
    {
    	return "ParametricEqualizer";
    }

    public void setSampleRate(float sampleRate) 
    {
        this.sampleRate = sampleRate;
    }
    
    public boolean setBypass(boolean value) 
    {
    	return false;
    }

    // ------------------------------------------------------------------
    // parameter support

    public int getNumParams() 
    {
        return NUM_PARAMS;
    }

    public int getNumPrograms() 
    {
        return programs.length;
    }

    public float getParameter(int index) 
    {
        // An out-of-range index reads as 0 instead of failing.
        return (index<programs[currentProgram].length) ? programs[currentProgram][index] : 0.0f;
    }

    public void setParameter(int index, float value) 
    {
        // The index must be below 2, the row length, or the store throws; the gain is recomputed
        // at once, so the next block uses it.
        programs[currentProgram][index] = value;
        if(index == GAIN) inputGain = PARAM_PRINT_MUL[GAIN]*value;
    }

    public boolean string2Parameter(int index, String value) 
    {
        try 
        {
            // A null value leaves the parameter unchanged but still reports success; a parse
            // failure or a bad index returns false.
            if(value!=null) 
            {
                setParameter(index, Float.parseFloat(value));
            }
            return true;
        } 
        catch(Exception e) 
        {
            return false;
        }
    }

    public String getParameterDisplay(int index) 
    {
        // Truncates to two decimals: 0.1234 gives 100*20*0.1234 = 246.8, which is cast to 246 and
        // shown as 2.46.
        return (index<programs[currentProgram].length) ? ""+((int)(100.0f*PARAM_PRINT_MUL[index]*programs[currentProgram][index]))/100.0 : "0.0";
    }

    public String getParameterLabel(int index) 
    {
    	return (index<PARAM_LABELS.length) ? PARAM_LABELS[index] : "";
    }

    public String getParameterName(int index) 
    {
    	return (index<PARAM_NAMES.length) ? PARAM_NAMES[index] : "param: "+index;
    }

    // ------------------------------------------------------------------

    public int getProgram() 
    {
    	return currentProgram;
    }

    public void setProgram(int index) 
    {
        currentProgram = index;
        // The gain follows the selected program; an index past the last program throws here.
        inputGain = PARAM_PRINT_MUL[GAIN]*programs[currentProgram][GAIN];
    }

    public String getProgramName() 
    {
    	return "program "+currentProgram;
    }

    public void setProgramName(String name) 
    {
    }
    
    public String getProgramNameIndexed(int category, int index) 
    {
    	return "Program:"+category+", "+index;
    }

    public int getPlugCategory() 
    {
    	log("getPlugCategory");
    	return 1;
    }

    // ------------------------------------------------------------------

    // this gets called when audio is present
    public void processReplacing(float[][] inputs, float[][] outputs, int sampleFrames) 
    {
    	float[] inBuffer1, inBuffer2, outBuffer1, outBuffer2;
    	int i = 0;
    	int fNumber = 0;
    	double eqGain = 0;
    	
    	// Inputs and outputs each need two channels holding at least sampleFrames samples.
    	inBuffer1 = inputs[0];
        inBuffer2 = inputs[1];
        outBuffer1 = outputs[0];
        outBuffer2 = outputs[1];
        
    	// Converts dB to a linear factor: 6 dB gives about 1.995 and 0 dB gives 1.
    	eqGain = Math.pow(10d ,inputGain/20d);
        
        for (i = 0; i < sampleFrames; i++)
        {
            outBuffer1[i] = (float) (inBuffer1[i]*eqGain);
            outBuffer2[i] = (float) (inBuffer2[i]*eqGain);
        }
        
        int anyFilterOn = 0;
        // Let's process each active filter
        for(fNumber = 1; fNumber <= 8; fNumber=fNumber+1)
        {
        	// this filter is active ?
            if (filterSwitch[fNumber] == 1)
            {
                anyFilterOn = 1;
                // Each active filter reads the output buffer left by the one before it, so the
                // active sections cascade in order from 1 to 8.
                for (i = 0; i < sampleFrames; i = i + 1)
                {
                    // shift data this filter left and right
                    xl[fNumber][0] = xl[fNumber][1];
                    xl[fNumber][1] = xl[fNumber][2];
                    xr[fNumber][0] = xr[fNumber][1];
                    xr[fNumber][1] = xr[fNumber][2];

                    // add new data to this filter left and right
                    xl[fNumber][2] = outBuffer1[i];
                    xr[fNumber][2] = outBuffer2[i];

                    // shift data this filter, left and right
                    yl[fNumber][0] = yl[fNumber][1];
                    yl[fNumber][1] = yl[fNumber][2];
                    yr[fNumber][0] = yr[fNumber][1];
                    yr[fNumber][1] = yr[fNumber][2];

                    // calc new filter values, left and right
                    yl[fNumber][2] = c1[fNumber] * xl[fNumber][2] + c2[fNumber] * xl[fNumber][1] + c3[fNumber] * xl[fNumber][0] - c4[fNumber] * yl[fNumber][1] - c5[fNumber] * yl[fNumber][0];
                    yr[fNumber][2] = c1[fNumber] * xr[fNumber][2] + c2[fNumber] * xr[fNumber][1] + c3[fNumber] * xr[fNumber][0] - c4[fNumber] * yr[fNumber][1] - c5[fNumber] * yr[fNumber][0];

                    // write values back to output buffer #i
                    outBuffer1[i] = (float) yl[fNumber][2];
                    outBuffer2[i] = (float) yr[fNumber][2];
                }
            }
        }
        
        
        // With no filter switched on, the output is the gained input alone.
        if(anyFilterOn == 0)
        for (i = 0; i < sampleFrames; i++)
        {
            // Rewrites the same gained values that the first loop produced.
            outBuffer1[i] = (float) (inBuffer1[i]*eqGain);
            outBuffer2[i] = (float) (inBuffer2[i]*eqGain);
        }
    }
}
