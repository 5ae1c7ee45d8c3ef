/*
 * Wraps a model file on disk in a SynchronizedFile and parses it into a MachineModel through
 * ModelReader. Locking is offered as separate calls; readModel itself takes no lock.
 */
package com.tibco.neo.osgi.launch.model;

import com.tibco.neo.osgi.launch.LaunchException;
import com.tibco.neo.osgi.launch.SynchronizedFile;
import com.tibco.neo.osgi.launch.internal.LaunchMessageBundle;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

public class ModelFile
	{
		// Fields.
		private SynchronizedFile file;

		/**
		 * Fails at construction with MODELFILE_DOES_NOT_EXIST_ERROR when nothing exists at the
		 * location.
		 */
		public ModelFile(final URI location)
			{
				this.file = new SynchronizedFile(location);
				if (!this.file.exists())
					{
						throw LaunchMessageBundle.error(LaunchMessageBundle.MODELFILE_DOES_NOT_EXIST_ERROR, this.file);
					}
			}

		public URI getLocation()
			{
				return this.file.getLocation();
			}
		
		public void lock()
			{
				this.file.lock();
			}

		public void unlock()
			{
				this.file.unlock();
			}

		// Methods.
		public MachineModel readModel()
			throws LaunchException
			{
				MachineModel model = new MachineModel();
				InputStream stream = null;
				try
					{
						stream = this.file.getInputStream();
						model = ModelReader.read(getLocation(), stream);
					}
				catch (final IOException exception)
					{
						// Only IOException is wrapped, with the file location as the message
						// argument; other exceptions pass through unchanged.
						throw LaunchMessageBundle.error(exception, LaunchMessageBundle.MODELFILE_OPEN_ERROR,
							getLocation());
					}
				finally
					{
						// Runs on success and on failure. stream is still null if getInputStream
						// threw.
						this.file.closeInputStream(stream);
					}

				return model;
			}
	}
