/*
 * Base for the launch model classes. It supplies static helpers for null-safe equality and hashing
 * that look inside arrays, lists and maps, and a toString template. Subclasses build their output
 * by overriding toString(StringBuilder): they call super first, then append ",field=value" pieces,
 * while their own toString wraps the result as "{Label...}". Because the helpers take two
 * arguments, a call such as equals(a, b) inside a subclass resolves to them and not to
 * Object.equals.
 */
package com.tibco.neo.osgi.launch.model;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public abstract class Model
	{
		/**
		 * The branch is chosen by o1's type alone. The same reference, or two nulls, is equal;
		 * exactly one null is not.
		 */
		public static boolean equals(Object o1, Object o2)
			{
				if (o1 == o2)
					{
						return true;
					}
				if (o1 == null || o2 == null)
					{
						return false;
					}
				Class<?> k1 = o1.getClass();
				if (k1.isArray())
					{
						Class<?> k2 = o2.getClass();
						if (!k2.isArray())
							{
								return false;
							}
						// Component types must match exactly, so int[]{1} and long[]{1} are
						// unequal. Object arrays compare element by element with each element's
						// equals.
						Class<?> ct = k1.getComponentType();
						if (ct != k2.getComponentType())
							{
								return false;
							}
						if (ct == boolean.class)
							{
								return Arrays.equals((boolean[])o1, (boolean[])o2);
							}
						if (ct == byte.class)
							{
								return Arrays.equals((byte[])o1, (byte[])o2);
							}
						if (ct == char.class)
							{
								return Arrays.equals((char[])o1, (char[])o2);
							}
						if (ct == double.class)
							{
								return Arrays.equals((double[])o1, (double[])o2);
							}
						if (ct == float.class)
							{
								return Arrays.equals((float[])o1, (float[])o2);
							}
						if (ct == int.class)
							{
								return Arrays.equals((int[])o1, (int[])o2);
							}
						if (ct == long.class)
							{
								return Arrays.equals((long[])o1, (long[])o2);
							}
						if (ct == short.class)
							{
								return Arrays.equals((short[])o1, (short[])o2);
							}
						return Arrays.equals((Object[])o1, (Object[])o2);
					}
				else if (o1 instanceof List<?>)
					{
						// Lists compare by size and then position by position, recursing so that
						// nested arrays compare by content. So [1,2] and [2,1] are unequal, and a
						// list never equals a non-list here.
						if (o2 instanceof List<?>)
							{
								List<?> l1 = (List<?>)o1;
								int size = l1.size();
								List<?> l2 = (List<?>)o2;
								if (size != l2.size())
									{
										return false;
									}
								for (int i = 0; i < size; i++)
									{
										Object a = l1.get(i);
										Object b = l2.get(i);
										if (!equals(a, b))
											{
												return false;
											}
									}
								return true;
							}
						return false;
					}
				else if (o1 instanceof Map<?, ?>)
					{
						if (o2 instanceof Map<?, ?>)
							{
								Map<?, ?> m1 = (Map<?, ?>)o1;
								Map<?, ?> m2 = (Map<?, ?>)o2;
								if (m1.size() != m2.size())
									{
										return false;
									}
								// Each key of m1 must be in m2, with values equal under this same
								// method. Since the sizes already match, this also covers all of
								// m2's keys.
								for (Map.Entry<?, ?> e1 : m1.entrySet())
									{
										Object key = e1.getKey();
										if (!m2.containsKey(key))
											{
												return false;
											}
										Object v1 = e1.getValue();
										Object v2 = m2.get(key);
										if (!equals(v1, v2))
											{
												return false;
											}
									}
								return true;
							}
						return false;
					}
				else
					{
						return o1.equals(o2);
					}
			}

		/**
		 * Returns 0 for null and stays consistent with equals, so content-equal arrays, lists and
		 * maps hash the same.
		 */
		public static int hashCode(Object o1)
			{
				if (o1 == null)
					{
						return 0;
					}
				else
					{
						Class<?> k1 = o1.getClass();
						if (k1.isArray())
							{
								Class<?> ct = k1.getComponentType();
								if (ct == boolean.class)
									{
										return Arrays.hashCode((boolean[])o1);
									}
								if (ct == byte.class)
									{
										return Arrays.hashCode((byte[])o1);
									}
								if (ct == char.class)
									{
										return Arrays.hashCode((char[])o1);
									}
								if (ct == double.class)
									{
										return Arrays.hashCode((double[])o1);
									}
								if (ct == float.class)
									{
										return Arrays.hashCode((float[])o1);
									}
								if (ct == int.class)
									{
										return Arrays.hashCode((int[])o1);
									}
								if (ct == long.class)
									{
										return Arrays.hashCode((long[])o1);
									}
								if (ct == short.class)
									{
										return Arrays.hashCode((short[])o1);
									}
								return Arrays.deepHashCode((Object[])o1);
							}
						else if (o1 instanceof List<?>)
							{
								List<?> l1 = (List<?>)o1;
								int h = 0;
								// Sums the element hashes, so order does not matter here. Integer
								// lists [1,2] and [2,1] both give 3, even though equals tells them
								// apart.
								for (int i = 0, l = l1.size(); i < l; i++)
									{
										h += hashCode(l1.get(i));
									}
								return h;
							}
						else if (o1 instanceof Map<?, ?>)
							{
								// Adds the key and value hashes of every entry. The sum does not
								// depend on iteration order, so equal maps of different classes
								// agree.
								int h = 0;
								Map<?, ?> m = (Map<?, ?>)o1;
								for (Map.Entry<?, ?> e : m.entrySet())
									{
										h += hashCode(e.getKey());
										h += hashCode(e.getValue());
									}
								return h;
							}
						else
							{
								return o1.hashCode();
							}
					}
			}

		@Override
		public String toString()
			{
				StringBuilder sb = new StringBuilder();
				sb.append("{Model");
				toString(sb);
				sb.append("}");
				return sb.toString();
			}

		/**
		 * Empty hook, so a direct subclass's super call contributes nothing.
		 */
		protected void toString(StringBuilder sb)
			{}
	}
