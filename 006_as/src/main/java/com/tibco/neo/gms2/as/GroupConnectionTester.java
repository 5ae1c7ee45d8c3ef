package com.tibco.neo.gms2.as;

import com.tibco.neo.gms2.GmsRuntimeException;
import com.tibco.neo.gms2.GroupConnection;
import com.tibco.neo.gms2.GroupConnectionProvider;
import com.tibco.neo.gms2.GroupListener;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * This sample shows the use of neo group messaging API. It implements the
 * GroupListener interface in order to be notified of group events.
 */
class GroupConnectionTester implements GroupListener {
	/**
	 * A discovery URL for the group. The default is tibpgm://7900
	 */
	String serverUrl = "tibpgm://7900";

	/**
	 * The group name. The default is "group"
	 */
	String groupName = "group";

	/**
	 * The member name. The default is "member"
	 */
	String memberName = "member";

	/**
	 * Replaced only by the "-type" option: "participant" and "observer" are recognised, and any
	 * other value leaves the previous type in place.
	 */
	GroupConnection.MemberType memberType = GroupConnection.MemberType.PARTICIPANT;

	String memberTypeName = "participant";
	
	int  timeout = 5;

	GroupConnection connection = null; 

	/**
	 * Prints out the usage of this sample application and exits. 
	 */
	private void printUsage() {
		System.err.println("\nUsage: java neoGmsGroupConnectionTester [options]");
		System.err.println("\n");
		System.err.println("   where options are:");
		System.err.println("");
		System.err.println("   -server   <URL>            - discovery URL, default is tibpgm://7901");
		System.err.println("   -group    <group name>     - group name, default is \"group\"");
		System.err.println("   -member   <member name>    - member name, default is \"member\"");
		System.err.println("   -timeout  <timer timeout>  - timer timeout, default is 5");
	
		// Ends the JVM with status 0, so a bad or missing option stops the program here instead of
		// returning to the parser.
		System.exit(0);
	}

	/**
	 * Goes to sleep for millisSeconds. 
	 * 
	 * @param millisSeconds time to pause
	 */
	public void sleep (long millisSeconds) {
		try  {
			Thread.sleep (millisSeconds);
		} catch (InterruptedException ex) {
			// An interrupt ends the whole process with status -1 instead of only cutting the pause
			// short.
			System.exit(-1);
		}
	} 

	/**
	 * This call is invoked when a group member is up.
	 * 
	 * @param name  member name
	 */
	public void onMemberUp (String name)  {
		System.err.println("member: " + name + " is up");
	}

	/**
	 * This call is invoked when a member left the group.
	 * 
	 * @param name		member name
	 */
	public void onMemberDown (String name) {
		System.err.println("member: " + name + " is down");
	}
	
	/**
	 * This call is invoked when a member failed. Prints the group state
	 * and exits if the failed member is this one.
	 * 
	 * @param name		member name
	 */
	public void onMemberFailed (String name) {
		System.err.println("member: " + name + " is failed");

		// A failure reading the group state is only printed, so the self-check below still runs.
		try  {
			printGroupState();
		} catch (GmsRuntimeException ex) {
			ex.printStackTrace();
		}

		// Only a failure report naming this member ends the process; failures of other members are
		// just logged.
		if (memberName.compareTo(name) == 0)  {
			System.err.println("Myself can not be recovered within timeout");
			System.exit(-1);
		}
	}

	/**
	 * This call is invoked when a new leader of the group is known.
	 * 
	 * @param name	new leader
	 */
	public void onNewLeader(String name) {
		System.err.println("new leader: " +  name);
	}


	/**
	 * This call is invoked upon receiving a group message.
	 * 
	 * @param srcMember  name of a member that send a message
	 * @param fields Map that holds a message instance.
	 */
	public void onMessage (String srcMember, Map<String, String> fields)  {
		System.err.println("Receiving a message from: " + srcMember);

		if (!fields.isEmpty())  {
			for (String aKey : fields.keySet())  {
				String val = fields.get(aKey);
			}
		}
	}

	private void printGroupState() throws GmsRuntimeException {
		if (connection != null)  {
			String[] memberList = (String[])null;
			Collection<String> members = connection.getMembers();
			if (members != null)  {
				memberList = members.toArray(new String[0]);
				}

			if (memberList != null) {
				System.err.println("Existing members are ");
				for (int i = 0; i < memberList.length; ++i) {
					System.err.print("" + memberList[i] + " ");
					// Ends a line after index 5, 10, 15 and so on, and after the last entry. For
					// example, with 3 members the break comes after index 2.
					if (i > 0 && (i % 5 == 0 || i == memberList.length - 1)) {
						System.err.println();
					}
				}
				// A lone member never meets i > 0 above, so its line is ended here.
				if (memberList.length == 1) {
					System.err.println();
				}
			}

			String leader = connection.getLeader();
			System.err.println("the leader is " + leader);
		}
	}


	/**
	 * Creates a new GroupConnection Tester instance.
	 * 
	 * @param args program argumants
	 */
	public GroupConnectionTester(String[] args) {
		parseArguments(args);

		System.err.println("\n------------------------------------------------------------------------");
		System.err.println("neoGmsGroupConnectionTester SAMPLE");
		System.err.println("------------------------------------------------------------------------");
		System.err.println("Server....................... " + ((serverUrl != null) ? serverUrl : "localhost")); 
		System.err.println("Group........................ " + ((groupName != null) ? groupName : "(null)")); 
		System.err.println("Member....................... " + ((memberName != null) ? memberName : "(null)")); 
		System.err.println("Type......................... " + ((memberType != null) ? memberType : "(null)")); 
		System.err.println("------------------------------------------------------------------------\n");
	
		// Getting a connection
		Properties props = new Properties();
		props.put("neo.gms2.as.logLevel", "NONE");
		props.put(TibAsGroupConnectionProvider.METASPACE_DISCOVERY_PROPERTY, serverUrl);
		
		try  {		
			GroupConnectionProvider connectionCreator = new TibAsGroupConnectionProvider(props);
			connection = connectionCreator.createGroupConnection(groupName, memberName, memberType);
			// Must come before start(), which starts only the wrappers already registered.
			connection.registerListener(this);
			connection.start();
			
			Map<String, String> message = new HashMap<String, String>();
			// Never ends; the constructor does not return, and the process stops only through
			// System.exit.
			while (true)  {
				message.put("greeting", "hello, everyone");
				// Only the current leader sends, once per 3000 ms pass, and a null destination
				// addresses every member.
				if (connection.isLeader())   {
					try  {
						connection.sendMessage(null, message);
					}catch (GmsRuntimeException ex)  {
						// A send failure is reported and the loop goes on; any other
						// GmsRuntimeException reaches the outer catch and exits with -1.
						System.err.println("Server may experience temporary failiure");
					}
				}
				sleep(3000);
			}
		}catch(GmsRuntimeException ex) {
			ex.printStackTrace();
			System.err.println(ex.getMessage());
			System.exit(-1);
		}
	}

	/**
	 * Parses program arguments
	 * 
	 * @param args program arguments
	 */
	void parseArguments(String[] args) {
		int i = 0;
		
		// Each option with a value consumes two slots, so i advances by 2. A missing value or an
		// unknown option prints the usage text and exits.
		while (i < args.length) {
			if (args[i].compareTo("-server") == 0) {
				if (i+1 >= args.length)  {
					printUsage();
				}
				serverUrl = args[i+1];
				i += 2;
			} else if (args[i].compareTo("-group") == 0) {
				if (i+1 >= args.length)  {
					printUsage();
				}
				groupName = args[i+1];
				i += 2;
			} else if (args[i].compareTo("-member") == 0) {
				if (i+1 >= args.length)  {
					printUsage();
				}
				memberName = args[i+1];
				i += 2;
			} else if (args[i].compareTo("-timeout") == 0) {
				if (i+1 >= args.length)  {
					printUsage();
				}
				// A non-numeric value throws NumberFormatException, which is not caught here.
				timeout = Integer.parseInt(args[i+1]);
				i += 2;
			} else if (args[i].compareTo("-help") == 0) {
				printUsage();
			} else if (args[i].startsWith("-type")) {
				if (i+1 >= args.length)  {
					printUsage();
				}
				memberTypeName = args[i+1];
				i += 2;
				if (memberTypeName.compareTo("participant") == 0)  {
					memberType = GroupConnection.MemberType.PARTICIPANT;
				} else if (memberTypeName.compareTo("observer") == 0)  {
					memberType = GroupConnection.MemberType.OBSERVER;
				}
			} else  {
				printUsage();
			}
		}
	}

	/**
	 * The main method of the group membership service sample.
	 * @param args program arguments
	 */
	public static void main (String [] args) {
		new GroupConnectionTester(args);
	}
}
