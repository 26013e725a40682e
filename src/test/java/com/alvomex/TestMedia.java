/*
 * Runs the ffmpeg and ffprobe command-line tools, which must be on the PATH, to build media
 * fixtures and to inspect files that tests produce. make puts the output path after the caller's
 * arguments and fails the test on a non-zero exit code. probe returns ffprobe's CSV output,
 * trimmed and without section names.
 */
package com.alvomex;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Test media made and read at run time by Debian's ffmpeg and ffprobe. */
public final class TestMedia
{
	private TestMedia()
	{
	}

	/** Writes out with ffmpeg's arguments args (inputs, codecs) and returns it. */
	public static File make(File out, String... args) throws Exception
	{
		out.getParentFile().mkdirs();
		// -y overwrites an existing output, so a rerun does not stop at ffmpeg's prompt. -v error
		// keeps only error messages.
		List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y"));
		command.addAll(Arrays.asList(args));
		command.add(out.getPath());
		assertEquals("ffmpeg " + command, 0, new ProcessBuilder(command).inheritIO().start().waitFor());
		return out;
	}

	/** ffprobe's answer for entries (e.g. "stream=codec_type"), one line per section, fields comma-separated. */
	public static String probe(File file, String entries) throws Exception
	{
		// -count_frames makes ffprobe decode every frame, so counted-frame entries such as
		// nb_read_frames are filled in.
		Process process = new ProcessBuilder("ffprobe", "-v", "error", "-count_frames", "-show_entries", entries,
				"-of", "csv=p=0", file.getPath()).start();
		// The whole output is read before waitFor, so the process cannot block on a full pipe
		// while the test waits for it to exit.
		String text = new String(process.getInputStream().readAllBytes()).trim();
		process.waitFor();
		return text;
	}
}
