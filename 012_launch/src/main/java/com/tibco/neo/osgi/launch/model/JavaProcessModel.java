/*
 * Adds an insertion-ordered map of system properties to a process model and prints it after the
 * inherited fields.
 */
package com.tibco.neo.osgi.launch.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class JavaProcessModel extends OSProcessModel
	{
		private Map<String, String>	systemProperties	= new LinkedHashMap<String, String>();

		/**
		 * Returns the live map. Callers fill it directly, and whatever they add shows up in
		 * toString.
		 */
		public Map<String, String> getSystemProperties()
			{
				return systemProperties;
			}

		@Override
		public String toString()
			{
				StringBuilder sb = new StringBuilder();
				sb.append("{JavaProcessModel");
				toString(sb);
				sb.append("}");
				return sb.toString();
			}

		@Override
		protected void toString(StringBuilder sb)
			{
				super.toString(sb);
				// Entries a=1 and b=2 print as ",systemProperties={a=1,b=2}", in insertion order.
				// Nothing is printed when the map is empty.
				if (systemProperties.size() > 0)
					{
						sb.append(",systemProperties={");
						int i = 0;
						for (Map.Entry<String, String> property : systemProperties.entrySet())
							{
								if (i++ > 0)
									{
										sb.append(",");
									}
								sb.append(property.getKey());
								sb.append("=");
								sb.append(property.getValue());
							}
						sb.append("}");
					}
			}
	}
