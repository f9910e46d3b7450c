// Stand-in for jVSTwRapper's VSTPluginGUIAdapter: a plain Swing window that keeps the plugin it
// edits in the field plugin, with only the members this project calls.
package jvst.wrapper;

import javax.swing.JFrame;

import jvst.wrapper.gui.VSTPluginGUIRunner;

public class VSTPluginGUIAdapter extends JFrame
{
    protected VSTPluginAdapter plugin;

    public VSTPluginGUIAdapter(VSTPluginGUIRunner runner, VSTPluginAdapter plugin) throws Exception
    {
        this.plugin = plugin;
    }

    public void log(String s)
    {
        System.out.println(s);
    }
}
