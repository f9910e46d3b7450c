// Stand-in for a VST host: it loads the plugin as jVSTwRapper's wrapper would, opens its editor,
// and once the editor is closed runs a 16-bit stereo WAV file through processReplacing.
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.CountDownLatch;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.JFrame;

import jvst.wrapper.gui.VSTPluginGUIRunner;

public class PluginHost
{
    public static final int BLOCK = 512;

    public static void main(String[] args) throws Exception
    {
        if (args.length != 2)
        {
            System.err.println("usage: java -cp target/classes PluginHost in.wav out.wav");
            System.exit(2);
        }

        // The real jVSTwRapper native wrapper constructs the plugin with its own handle, while
        // this host passes 0 and loads no native code.
        ParametricEqualizer plugin = new ParametricEqualizer(0);
        System.out.println("effect: " + plugin.getEffectName());
        System.out.println("product: " + plugin.getProductString());
        System.out.println("vendor: " + plugin.getVendorString());
        System.out.println("category: " + plugin.getPlugCategory());
        for (int i = 0; i < plugin.getNumParams(); i++)
        {
            System.out.println(plugin.getParameterName(i) + ": " + plugin.getParameterDisplay(i) + " " + plugin.getParameterLabel(i));
        }
        System.out.println("programs: " + plugin.getNumPrograms());

        AudioInputStream in;
        try
        {
            in = AudioSystem.getAudioInputStream(new File(args[0]));
        }
        catch (Exception e)
        {
            System.err.println("cannot read " + args[0] + ": " + e.getMessage());
            System.exit(1);
            return;
        }
        AudioFormat format = in.getFormat();
        if (format.getEncoding() != AudioFormat.Encoding.PCM_SIGNED || format.getSampleSizeInBits() != 16 || format.getChannels() != 2)
        {
            System.err.println(args[0] + " is " + format + "; 16-bit PCM stereo is needed");
            System.exit(1);
        }
        plugin.setSampleRate(format.getSampleRate());

        ParametricEqualizerGUI gui = new ParametricEqualizerGUI(new VSTPluginGUIRunner(), plugin);
        CountDownLatch closed = new CountDownLatch(1);
        gui.addWindowListener(new WindowAdapter()
        {
            public void windowClosed(WindowEvent e)
            {
                closed.countDown();
            }
        });
        gui.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        gui.setVisible(true);
        closed.await();

        ByteOrder order = format.isBigEndian() ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN;
        byte[] bytes = new byte[BLOCK * 4];
        float[][] inputs = new float[2][BLOCK];
        float[][] outputs = new float[2][BLOCK];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int n;
        while ((n = in.readNBytes(bytes, 0, bytes.length) / 4) > 0)
        {
            ByteBuffer buffer = ByteBuffer.wrap(bytes).order(order);
            for (int i = 0; i < n; i++)
            {
                inputs[0][i] = buffer.getShort(4 * i) / 32768f;
                inputs[1][i] = buffer.getShort(4 * i + 2) / 32768f;
            }
            // A VST host normally calls setBlockSize and resume on the plugin before its first
            // processing call, but this host calls processReplacing straight away without either.
            plugin.processReplacing(inputs, outputs, n);
            for (int i = 0; i < n; i++)
            {
                buffer.putShort(4 * i, toSample(outputs[0][i]));
                buffer.putShort(4 * i + 2, toSample(outputs[1][i]));
            }
            out.write(bytes, 0, 4 * n);
        }
        in.close();
        long frames = out.size() / 4;

        AudioInputStream result = new AudioInputStream(new ByteArrayInputStream(out.toByteArray()), format, frames);
        AudioSystem.write(result, AudioFileFormat.Type.WAVE, new File(args[1]));
        System.out.println("processed " + frames + " frames");
    }

    // 16-bit samples cannot hold more than full scale, so louder output is clipped.
    static short toSample(float value)
    {
        return (short) Math.max(-32768, Math.min(32767, Math.round(value * 32768f)));
    }
}
