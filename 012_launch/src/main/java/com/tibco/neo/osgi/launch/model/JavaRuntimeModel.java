/*
 * Runtime model that only changes the toString label to "{JavaRuntime"; its fields come from
 * RuntimeModel.
 */
package com.tibco.neo.osgi.launch.model;

public class JavaRuntimeModel extends RuntimeModel
	{
		@Override
		public String toString()
			{
				StringBuilder sb = new StringBuilder();
				sb.append("{JavaRuntime");
				toString(sb);
				sb.append("}");
				return sb.toString();
			}
	}
