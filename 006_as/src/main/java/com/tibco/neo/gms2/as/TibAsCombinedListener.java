/*
 * Adds metaspace membership tracking to the put listener. start first starts the space listener,
 * then subscribes to member events; stop unsubscribes in the reverse order. onJoin caches every
 * member by id with its management and distribution roles. Only members whose context marks them
 * as seeders are reported to the GroupListener, and only they can change the connection's leader
 * name and leader flag. onLeave and onUpdate read that cache, so they depend on onJoin having run
 * for the same id.
 */
package com.tibco.neo.gms2.as;

import com.tibco.as.space.ASException;
import com.tibco.as.space.Member;
import com.tibco.as.space.Member.DistributionRole;
import com.tibco.as.space.Member.ManagementRole;
import com.tibco.as.space.Tuple;
import com.tibco.as.space.listener.MetaspaceMemberListener;
import com.tibco.neo.gms2.GroupListener;

public class TibAsCombinedListener extends TibAsBaseListener implements MetaspaceMemberListener
{
	public TibAsCombinedListener(GroupListener gmsListener, TibAsGroupConnection connection)
	{
		super(gmsListener, connection);
	}

	public void start() throws ASException
	{
		super.start();
		if (this.connection != null)
		{
			connection.getMetaspace().listenMetaspaceMembers(this);
		}
	}

	public void stop() throws ASException
	{
		if (this.connection != null)
		{
			connection.getMetaspace().stopListener(this);
		}
		super.stop();
	}

	public void onJoin(Member member, ManagementRole role)
	{
		Tuple context = member.getContext();
		// A "leech" context string maps to LEECH and "seeder" to SEEDER; a missing context or any
		// other string leaves NO_ROLE.
		String distRoleStr = context == null ? null : context.getString("distRole");
		DistributionRole distRole = DistributionRole.NO_ROLE;

		if ("leech".equals(distRoleStr))
		{
			distRole = DistributionRole.LEECH;
		}
		else if ("seeder".equals(distRoleStr))
		{
			distRole = DistributionRole.SEEDER;
		}

		if (TibAsGroupConnectionProvider.logger != null
				&& TibAsGroupConnectionProvider.logger.isDebugEnabled())
		{
			TibAsGroupConnectionProvider.logger.debug("onJoin: "
					+ " member={" + member.getName()
					+ "," + member.getId()
					+ "," + member.getManagementRole()
					+ "," + member.getContext()
					+ "}, role=" + role
					+ ", distRole=" + distRole);
		}

		String memberId = member.getId();

		// Only the first join of an id is cached, so a repeated join keeps the roles recorded the
		// first time.
		if (!this.connection.containsMember(memberId))
		{
			this.connection.addMember(
					memberId,
					this.connection.createCachedMember(
							member.getName(),
							member.getId(),
							role,
							distRole));
		}

		// Ignore joins of non-seeder members.
		if (!DistributionRole.SEEDER.equals(distRole))
		{
			if (TibAsGroupConnectionProvider.logger != null
					&& TibAsGroupConnectionProvider.logger.isDebugEnabled())
			{
				TibAsGroupConnectionProvider.logger.debug("onJoin: not seeder, don't delegate");
			}

			return;
		}

		this.gmsListener.onMemberUp(member.getName());

		// A seeder with this connection's own name gives the connection its memberId, which
		// onUpdate later compares. Only a join as MANAGER marks this member as leader and fires
		// onNewLeader. Another seeder joining as MANAGER updates only the leader name, with no
		// callback.
		if (this.connection.getMemberName().equals(member.getName()))
		{
			this.connection.setMemberId(member.getId());
			if (ManagementRole.MANAGER.equals(role))
			{
				this.connection.setLeaderFlag(true);
				this.connection.setLeaderName(member.getName());
				this.gmsListener.onNewLeader(member.getName());
			}
		}
		else
		{
			if (ManagementRole.MANAGER.equals(role))
			{
				this.connection.setLeaderName(member.getName());
			}
		}
	}

	public void onLeave(Member member)
	{
		// The id must already be cached by onJoin, because cm is dereferenced without a null
		// check.
		TibAsGroupConnection.CachedMember cm = this.connection.getMember(member.getId());
		DistributionRole distRole = cm.getDistributionRole();

		if (TibAsGroupConnectionProvider.logger != null
				&& TibAsGroupConnectionProvider.logger.isDebugEnabled())
		{
			TibAsGroupConnectionProvider.logger.debug("onLeave:"
					+ " member={" + member.getName()
					+ "," + member.getId()
					+ "," + member.getManagementRole()
					+ "," + member.getContext()
					+ "}, distRole=" + distRole);
		}

		// Ignore leaves of non-seeder members.
		if (!DistributionRole.SEEDER.equals(distRole))
		{
			if (TibAsGroupConnectionProvider.logger != null
					&& TibAsGroupConnectionProvider.logger.isDebugEnabled())
			{
				TibAsGroupConnectionProvider.logger.debug("onLeave: not seeder, dont delegate");
			}

			// Non-seeders are dropped from the cache without notifying the listener.
			connection.removeMember(member.getId());
			return;
		}

		String memberId = member.getId();
		// The name is read from the cache before removal, because getMemberName returns null once
		// the entry is gone.
		String memberName = connection.getMemberName(memberId);
		connection.removeMember(memberId);

		this.gmsListener.onMemberDown(memberName);
	}

	public void onUpdate(Member member, ManagementRole role)
	{
		TibAsGroupConnection.CachedMember cm = this.connection.getMember(member.getId());
		DistributionRole distRole = cm.getDistributionRole();
		ManagementRole currRole = cm.getManagementRole();

		if (TibAsGroupConnectionProvider.logger != null
				&& TibAsGroupConnectionProvider.logger.isDebugEnabled())
		{
			TibAsGroupConnectionProvider.logger.debug("onUpdate:"
					+ " member={" + member.getName()
					+ "," + member.getId()
					+ "," + member.getManagementRole()
					+ "," + member.getContext()
					+ "}, role=" + role
					+ ", distRole=" + distRole);
		}

		if (role.equals(currRole))
		{
			// leadership is the only possible update we care about
		}

		// Ignore updates of non-seeder members.
		if (!DistributionRole.SEEDER.equals(distRole))
		{
			if (TibAsGroupConnectionProvider.logger != null
					&& TibAsGroupConnectionProvider.logger.isDebugEnabled())
			{
				TibAsGroupConnectionProvider.logger.debug("onUpdate: not seeder, don't delegate");
			}

			return;
		}

		// A MANAGER update for this member's own id sets the leader flag, and one for any other
		// member clears it. Example: this member A is leader and B is updated to MANAGER, so the
		// flag becomes false, the leader name becomes "B" and onNewLeader("B") fires. Updates to
		// any other role leave the flag, the leader name and the cached role unchanged.
		if (member.getId().equals(connection.getMemberId())
				&& ManagementRole.MANAGER.equals(role))
		{
			this.connection.setLeaderFlag(true);
			this.connection.setLeaderName(member.getName());
		}
		else
		{
			if (ManagementRole.MANAGER.equals(role))
			{
				this.connection.setLeaderFlag(false);
				this.connection.setLeaderName(member.getName());
			}
		}

		if (ManagementRole.MANAGER.equals(role))
		{
			// Only a MANAGER role is written back, so a later demotion leaves MANAGER in the
			// cached entry.
			cm.setManagementRole(role);
		}

		if (ManagementRole.MANAGER.equals(role))
		{
			this.gmsListener.onNewLeader(member.getName());
		}
	}
}
