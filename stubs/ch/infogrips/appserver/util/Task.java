package ch.infogrips.appserver.util;

import java.io.File;
import java.nio.file.Files;

/**
 * Stand-in for the application server's task runner, which can't be had:
 * starts a command as a child process, its output passed through.
 * Exit statuses on Windows are 32 bits wide, here 8; so a child may write its
 * whole status to the file named by TASK_STATUS, and waitFor() answers that.
 */
public class Task {

	private Process process;
	private File status;

	public Task(String command) {
		try {
			status = File.createTempFile("task", ".sta");
			ProcessBuilder pb = new ProcessBuilder(command.trim().split("\\s+"));
			pb.environment().put("TASK_STATUS", status.getPath());
			process = pb.redirectOutput(ProcessBuilder.Redirect.INHERIT)
				.redirectError(ProcessBuilder.Redirect.INHERIT).start();
		}
		catch (Exception e) {
			System.out.println("unable to start " + command + " " + e);
		}
	}

	public long getPid() {
		return process == null ? -1 : process.pid();
	}

	public int waitFor() {
		try {
			int code = process.waitFor();
			String wide = Files.readString(status.toPath()).trim();
			return wide.isEmpty() ? code : Integer.parseInt(wide);
		}
		catch (Exception e) {
			return -1;
		}
		finally {
			status.delete();
		}
	}

	/**
	 * ends the process and its child processes.
	 */
	public void terminate() {
		process.descendants().forEach(ProcessHandle::destroy);
		process.destroy();
	}

}
