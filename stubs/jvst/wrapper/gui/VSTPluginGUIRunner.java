// Stand-in for jVSTwRapper's VSTPluginGUIRunner: the host hands it to the editor, and nothing
// here calls a member of it.
package jvst.wrapper.gui;

public class VSTPluginGUIRunner
{
}
