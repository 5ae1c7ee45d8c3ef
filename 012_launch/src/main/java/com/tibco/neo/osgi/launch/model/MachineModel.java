/*
 * Describes one machine: its name and OS details, named capability counts, installations, OS
 * processes and runtimes. The collections start empty and are handed out live, so whoever builds
 * the model fills them through the getters. Processes and runtimes are found by name with a linear
 * scan, and the resolve variants turn a miss into a LaunchException that names the given id and
 * the missing name. Equality and hashing rest on the machine name alone.
 */
package com.tibco.neo.osgi.launch.model;

import com.tibco.neo.osgi.launch.internal.LaunchMessageBundle;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class MachineModel extends Model
	{
		private String																name;
		private String																description;
		private String																osName;
		private String																osVersion;
		private String																arch;
		/**
		 * Keeps insertion order, which toString follows when it prints key=value pairs.
		 */
		private Map<String, Long>												capabilities	= new LinkedHashMap<String, Long>();
		/**
		 * Adding an element that equals one already present, by that element type's equals, has no
		 * effect. Insertion order is kept.
		 */
		private Set<TIBCOInstallationModel>								installations	= new LinkedHashSet<TIBCOInstallationModel>();
		/**
		 * A list, so several processes with the same name may coexist; getOSProcess then returns
		 * the one added first.
		 */
		private Collection<OSProcessModel>									osProcesses		= new ArrayList<OSProcessModel>();
		private Set<RuntimeModel>												runtimes			= new LinkedHashSet<RuntimeModel>();

		public String getName()
			{
				return name;
			}

		public void setName(String name)
			{
				this.name = name;
			}

		public String getDescription()
			{
				return description;
			}

		public void setDescription(String description)
			{
				this.description = description;
			}

		public String getOsName()
			{
				return osName;
			}

		public void setOsName(String osName)
			{
				this.osName = osName;
			}

		public String getOsVersion()
			{
				return osVersion;
			}

		public void setOsVersion(String osVersion)
			{
				this.osVersion = osVersion;
			}

		public String getArch()
			{
				return arch;
			}

		public void setArch(String arch)
			{
				this.arch = arch;
			}

		public Map<String, Long> getCapabilities()
			{
				return capabilities;
			}

		public Set<TIBCOInstallationModel> getInstallations()
			{
				return installations;
			}

		public Collection<OSProcessModel> getOsProcesses()
			{
				return osProcesses;
			}

		/**
		 * Compares names with the static Model.equals, so a null name matches a process whose name
		 * is null. Returns null when nothing matches, and each call scans the whole list.
		 */
		public OSProcessModel getOSProcess(String name)
			{
				for (OSProcessModel process : osProcesses)
					{
						if (equals(name, process.getName()))
							{
								return process;
							}
					}
				return null;
			}

		/**
		 * Never returns null. id is the first message argument and name the second, so the error
		 * text shows where the lookup came from as well as what was missing.
		 */
		public OSProcessModel resolveOSProcess(URI id, String name)
			{
				OSProcessModel process = getOSProcess(name);
				if (process == null)
					throw LaunchMessageBundle.error(LaunchMessageBundle.MACHINEMODEL_UNKNOWN_OSPROCESS_ERROR, id, name);
				return process;
			}

		public Set<RuntimeModel> getRuntimes()
			{
				return runtimes;
			}

		/**
		 * Scans in insertion order and returns the first runtime whose name matches, or null; a
		 * null name matches a null runtime name.
		 */
		public RuntimeModel getRuntime(String name)
			{
				for (RuntimeModel runtime : runtimes)
					{
						if (equals(name, runtime.getName()))
							{
								return runtime;
							}
					}
				return null;
			}

		/**
		 * Same contract as resolveOSProcess, using MACHINEMODEL_UNKNOWN_RUNTIME_ERROR.
		 */
		public RuntimeModel resolveRuntime(URI id, String name)
			{
				RuntimeModel runtime = getRuntime(name);
				if (runtime == null)
					throw LaunchMessageBundle.error(LaunchMessageBundle.MACHINEMODEL_UNKNOWN_RUNTIME_ERROR, id, name);
				return runtime;
			}

		/**
		 * Only name counts, so two machines with the same name but different contents are equal.
		 * Changing the name while the machine sits in a hash-based collection leaves it filed
		 * under the old hash.
		 */
		@Override
		public boolean equals(Object o)
			{
				if (o == this)
					{
						return true;
					}
				if (o instanceof MachineModel)
					{
						MachineModel other = (MachineModel)o;
						return equals(name, other.name);
					}
				return false;
			}

		@Override
		public int hashCode()
			{
				return hashCode(name);
			}

		@Override
		public String toString()
			{
				StringBuilder sb = new StringBuilder();
				sb.append("{Machine");
				toString(sb);
				sb.append("}");

				return sb.toString();
			}

		/**
		 * Example: name "m1", arch "x86" and capability cpu=4 print as
		 * "{Machine,name=m1,arch=x86,capabilities={cpu=4}}". Null strings and empty collections
		 * are skipped, and nested items print through their own toString.
		 */
		@Override
		protected void toString(StringBuilder sb)
			{
				super.toString(sb);
				if (name != null)
					{
						sb.append(",name=");
						sb.append(name);
					}
				if (description != null)
					{
						sb.append(",description=");
						sb.append(description);
					}
				if (osName != null)
					{
						sb.append(",osName=");
						sb.append(osName);
					}
				if (osVersion != null)
					{
						sb.append(",osVersion=");
						sb.append(osVersion);
					}
				if (arch != null)
					{
						sb.append(",arch=");
						sb.append(arch);
					}
				if (capabilities.size() > 0)
					{
						sb.append(",capabilities={");
						int i = 0;
						for (Map.Entry<String, Long> capability : capabilities.entrySet())
							{
								if (i++ > 0)
									{
										sb.append(",");
									}
								sb.append(capability.getKey());
								sb.append("=");
								sb.append(capability.getValue());
							}
						sb.append("}");
					}
				if (installations.size() > 0)
					{
						sb.append(",installations=[");
						int i = 0;
						for (TIBCOInstallationModel installation : installations)
							{
								if (i++ > 0)
									{
										sb.append(",");
									}
								sb.append(installation);
							}
						sb.append("]");
					}
				if (osProcesses.size() > 0)
					{
						sb.append(",osProcesses=[");
						int i = 0;
						for (OSProcessModel process : osProcesses)
							{
								if (i++ > 0)
									{
										sb.append(",");
									}
								sb.append(process);
							}
						sb.append("]");
					}
				if (runtimes.size() > 0)
					{
						sb.append(",runtimes=[");
						int i = 0;
						for (RuntimeModel runtime : runtimes)
							{
								if (i++ > 0)
									{
										sb.append(",");
									}
								sb.append(runtime);
							}
						sb.append("]");
					}
			}
	}
