/*
 * Launch error saying a file is not a plugin; the message is formatted from a Res key with the
 * file, which is kept for getFile.
 */
package com.tibco.neo.launch.model;

import com.tibco.neo.launch.LaunchException;

import java.io.File;

public class NotAPluginException extends LaunchException {
	NotAPluginException(final Res key, final File file) {
		super(Res.format(key, file));
		this.file = file;
	}

	NotAPluginException(final Throwable cause, final Res key, final File file) {
		super(cause, Res.format(key, file));
		this.file = file;
	}

	public File getFile() {
		return file;
	}

	private static final long serialVersionUID = 6718209340066086811L;
	private File file;

}
