package com.tibco.neo.gms;

/**
 * Interface for the group membership listener. As it is also a
 * GroupListener, the group connection will also call onMessage() to deliver
 * messages.
 */
public interface GroupMembershipListener extends GroupListener {
	/**
	 * The method is invoked by the group connection when a new member joins the
	 * group.
	 * 
	 * @param name
	 *            the member name
	 */
	public void onMemberUp(String name);

	/**
	 * The method is invoked by the group connection when a member leaves the
	 * group.
	 * 
	 * @param name
	 *            the member name
	 */
	public void onMemberDown(String name);

	/**
	 * The method is invoked by the group connection when a member fails and is
	 * dropped from the group.
	 * 
	 * @param name
	 *            the member name
	 */
	public void onMemberFailed(String name);

	/**
	 * The method is invoked by the group connection when a new group leader is
	 * elected.
	 * 
	 * @param name
	 *            the member name
	 */
	public void onNewLeader(String name);
}
