/*
 * Builds an ffmpeg argument vector and runs it through FFmpeg.runCommand. In atomic mode it writes
 * to a hidden sibling file and renames that file over the output only on success. A non-zero
 * status, including a failed rename, deletes the written target unless the busy status shows that
 * FFmpeg never ran.
 */
package app.core;

import com.alvomex.av.ffmpeg.FFmpeg;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Runs one FFmpeg command from an input file to an output file. call() returns FFmpeg's status:
 * 0 done, 255 cancelled (FFmpeg.cancel()), 0xFFFF when another command is running, else failed.
 */
public final class Transcoder implements Callable<Integer> {
    public final String inPath;
    public final String outPath;
    public final String[] options;
    public final String[] extraArgs;
    /**
     * True when outPath is the final destination: FFmpeg then writes a sibling temporary file
     * that replaces outPath only on success, so a failed or cancelled run leaves no partial file.
     */
    public final boolean atomic;

    public Transcoder(String inPath, String outPath, String[] options, String[] extraArgs, boolean atomic) {
        this.inPath = inPath;
        this.outPath = outPath;
        this.options = options;
        this.extraArgs = extraArgs;
        this.atomic = atomic;
    }

    /** Builds the argument vector: program name, global options, input, preset, output. */
    public String[] buildCommand(String target) {
        List<String> args = new ArrayList<>();
        args.add("ffmpeg");
        // -y lets FFmpeg overwrite an existing target without prompting.
        args.add("-y");
        if (extraArgs != null) {
            // Extra arguments come before -i, so FFmpeg applies them to the input; options follow
            // the input and apply to the output.
            args.addAll(Arrays.asList(extraArgs));
        }
        args.add("-i");
        args.add(inPath);
        if (options != null) {
            args.addAll(Arrays.asList(options));
        }
        // The target is always the last argument, which FFmpeg takes as the output file.
        args.add(target);
        return args.toArray(new String[0]);
    }

    @Override
    public Integer call() {
        File out = new File(outPath);
        File target = out;
        if (atomic) {
            // Same extension, so FFmpeg still picks the container from the name.
            target = new File(out.getParentFile(), ".part-" + out.getName());
        }
        int status = FFmpeg.runCommand(buildCommand(target.getPath()));
        if (status == 0xFFFF) {
            // Another command owns FFmpeg; nothing was written.
            return status;
        }
        // The rename is attempted only after a successful run; if it fails, status 2 makes the run
        // count as failed.
        if (status == 0 && atomic && !target.renameTo(out)) {
            status = 2;
        }
        if (status != 0) {
            // A non-atomic run deletes outPath itself here.
            target.delete();
        }
        return status;
    }
}
