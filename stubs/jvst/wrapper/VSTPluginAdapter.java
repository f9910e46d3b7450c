// Stand-in for jVSTwRapper's VSTPluginAdapter: no native wrapper is behind it. It keeps what the
// plugin tells the host and prints log lines, with only the members this project calls.
package jvst.wrapper;

public class VSTPluginAdapter
{
    public int numInputs;
    public int numOutputs;
    public boolean processReplacing;
    public int uniqueID;

    public VSTPluginAdapter(long wrapper)
    {
    }

    public void setNumInputs(int numInputs)
    {
        this.numInputs = numInputs;
    }

    public void setNumOutputs(int numOutputs)
    {
        this.numOutputs = numOutputs;
    }

    public void canProcessReplacing(boolean state)
    {
        processReplacing = state;
    }

    public void setUniqueID(int id)
    {
        uniqueID = id;
    }

    public void log(String s)
    {
        System.out.println(s);
    }
}
