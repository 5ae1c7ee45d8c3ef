package com.tibco.neo.machine.staging;

import com.tibco.corona.models.installation.machinemodel.Machine;
import com.tibco.corona.models.installation.machinemodel.ReleaseUnit;
import com.tibco.corona.models.installation.machinemodel.ReleaseUnitDependency;
import com.tibco.corona.models.installation.machinemodel.ReleaseUnitMember;
import com.tibco.corona.models.installation.machinemodel.TIBCOInstallation;
import com.tibco.neo.exception.BaseException;
import com.tibco.neo.localized.SerializableLocalizedMessage;
import com.tibco.neo.machine.utilities.LockMachineContext;
import com.tibco.neo.machine.utilities.MachineModelChangeRecord;
import com.tibco.neo.machine.utilities.MachineQueries;
import com.tibco.neo.model.types.ComponentID;
import com.tibco.neo.model.types.ComponentVersionInfo;
import com.tibco.neo.model.types.VersionNumberRange;
import com.tibco.neo.util.ChangeRecord;
import com.tibco.neo.util.FileChangeRecord;
import com.tibco.neo.util.ProgressMonitor;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.emf.common.util.EList;

/* 
 * The tasks are split into a BaseException-risky 'validation' phase 
 * and then a persistent-store-risky 'commit' phase. All the BaseException-risky parts 
 * are done first, so that a failure up to this point means nothing is modified.
 * 
 * Note: This class is not thread-safe.
 *
 */
public class ReleaseUnitStagingUninstaller {
	private static final String INSTALL_BY_REF_PROP = "com.tibco.amx.hpa.core.common.install.byReference";
	
	private LockMachineContext lockMachineContext;
	private URI installationURI;
	private ProgressMonitor progressMonitor;
	
	public ReleaseUnitStagingUninstaller(LockMachineContext lockMachineContext, URI installationURI) {
		this.lockMachineContext = lockMachineContext;
		this.installationURI = installationURI;
	}

	public void setProgressMonitor(ProgressMonitor progressMonitor) {
		this.progressMonitor = progressMonitor;
	}

	public ProgressMonitor getProgressMonitor() {
		return progressMonitor;
	}	
	
	/*
	 * Remove the specified RUs.  Doesn't check for interdependencies, except
	 * that any PFs that are refered to by other PFs are only uninstallable
	 * by uninstalling *all* the referring PFs in the same operation.
	 * RUs can be uninstalled only if:
	 * 1) They are not enabled
	 * and
	 * 2) All PFs that refer to them are uninstalling, or another matching version remains.
	 *  
	 */
	public List<ReleaseUnitStagingOpResult> uninstallRUs(List<ComponentVersionInfo> ruDescriptors, Collection<ComponentVersionInfo> inUseRUs, List<ChangeRecord> changes) throws BaseException
	{
		List<ReleaseUnitStagingOpResult> resultList = new ArrayList<ReleaseUnitStagingOpResult>();
		List<ChangeRecord> myChanges = new ArrayList<ChangeRecord>();
		MachineModelChangeRecord machineChange = new MachineModelChangeRecord();
		// An empty request returns before the try, so the monitor is never started or finished and
		// changes stays untouched.
		if (ruDescriptors.size() == 0) {
			return resultList;
		}
		try
		{
			if (getProgressMonitor() != null)
			{
				// Two ticks per descriptor are planned. Preflight reports one per descriptor and
				// the delete loop one per RU it visits, which can differ in number once PFs are
				// expanded.
				getProgressMonitor().start(StagingMessageBundle.INSTALL_TASK_NAME.format(), ruDescriptors.size() * 2);				
			}
//			----------------------------------------------------------------------------
//			Run preflight validation
//			Determine set of RUs to be deleted
//			----------------------------------------------------------------------------
       
			/* set up machine model and install resources */
			Machine machine = machineChange.updateMachine(lockMachineContext);
			
			TIBCOInstallation installation = MachineQueries.getInstallationFromURI(machine, installationURI);
			
			if (installation == null) {
				throw new BaseException(StagingMessageBundle.INSTALL_NO_SUCH_INSTALLATION, installationURI);
			}
			
			// Enlisted only once the installation is found, so later failures hand the machine
			// model change to handleFailureWithThrow.
			myChanges.add(machineChange);
			List<TIBCOInstallation> insts = new ArrayList<TIBCOInstallation>(1);
			insts.add(installation);
						
			EList releaseUnits = installation.getReleaseUnits();
			           		
			
			// Holds ComponentVersionInfo.toString tokens, the same form used for every lookup key
			// below. A null inUseRUs means nothing is treated as enabled.
			Set<String> allEnabledRUs = new HashSet<String>();
			if (inUseRUs != null) {
				for (ComponentVersionInfo ci: inUseRUs) {
					allEnabledRUs.add(ci.toString());
				}
			}
			
			/* Pre-flight all the RU removals */
			Set<RUInfo> releaseUnitInfoList = new HashSet<RUInfo>();
			Set<ReleaseUnit> selectedRUs = new HashSet<ReleaseUnit>();
			
			
			/* Add all RUS to be deleted to the set */
			boolean foundError = false;
			for (ComponentVersionInfo ruDescriptor: ruDescriptors) {
				String token = ComponentVersionInfo.toString(ruDescriptor.getComponentID(), ruDescriptor.getVersion());
				ReleaseUnitStagingOpResult result = new ReleaseUnitStagingOpResult();			
				
				ReleaseUnit ru = MachineQueries.getReleaseUnit(installation,
						ruDescriptor.getComponentID(), ruDescriptor.getVersion());
				
				result.setRUID(ruDescriptor.getComponentID());
				result.setRUVersion(ruDescriptor.getVersion());
				
				// An RU that is not installed is not an error. It is reported as nothingDone and
				// left out of every later step.
				if (ru == null) {
					result.setStatus("nothingDone");
				} else {
					result.setRUName(ru.getName());
					result.setRUDescription(ru.getDescription());
					result.setProductFeature(ru.isProductFeature());					
				
					// The enabled check uses the installed RU's own ID and version rather than the
					// descriptor's.
					String foundToken = ComponentVersionInfo.toString(ru.getComponentID(), ru.getVersion());
				
					// don't let uninstall proceed if the ru is enabled
					if (allEnabledRUs.contains(foundToken)) {
						// Errors do not stop the loop, so every descriptor gets a result before
						// the phase fails.
						result.setStatus("error");
						BaseException e = new BaseException(StagingMessageBundle.UNINSTALL_REMOVE_RELEASE_UNIT, foundToken);
						result.setException(e);
						result.setErrorCode(((SerializableLocalizedMessage) e.getLocalizableMessage()).getBundleMessage().getErrorCode());
						foundError = true;
					} else {				
						releaseUnitInfoList.add(new RUInfo(token, ru, result));
						selectedRUs.add(ru);
						result.setStatus("success");
					}
				}
				resultList.add(result);
				if (getProgressMonitor() != null)
				{
					getProgressMonitor().reportProgress(1);
					getProgressMonitor().setCurrentStatusDescription(StagingMessageBundle.UNINSTALL_PREFLIGHTING.format(ComponentVersionInfo.toString(ruDescriptor.getComponentID(), ruDescriptor.getVersion())));
					if (getProgressMonitor().isCancelRequested())
					{
						// cancel was request - bail out!
						throw new BaseException(StagingMessageBundle.STAGING_ZIP_CANCEL);
					}
				}
			}

			// Any error aborts the whole request and no RU is removed, so results marked success
			// become nothingDone.
			if (foundError) {
				ChangeRecord.handleFailureWithThrow(myChanges);
				changeSuccessToNothingDone(resultList);
				return resultList;		
			}
			
			List<ReleaseUnit> pfRUs = new ArrayList<ReleaseUnit>();
			// Besides building the owner map, this fills pfRUs with every product feature in the
			// installation.
			Map<String, List<ReleaseUnit>> bundleOwnerMap = makeBundleOwnerMap((List<ReleaseUnit>)releaseUnits, pfRUs);
			
			Map<String, ReleaseUnit> pfValidationMap;
			// The validation map is built through the first PF but for the whole installation.
			// With no PFs it stays empty.
			if (pfRUs.size() > 0) 
				pfValidationMap = pfRUs.get(0).makeProductFeatureValidationMap(installation);
			else
				pfValidationMap = new HashMap<String, ReleaseUnit>();

			/* Compute PF dependencies */
			Map<String, List<ReleaseUnit>> depLookup = makeDepLookupMap(pfRUs, pfValidationMap);
			
			/* Compute map of RUS by CompID */
			Map<ComponentID, List<ReleaseUnit>> ruLookup = makeRULookupMap((List<ReleaseUnit>)releaseUnits);
			
			Set<ReleaseUnit> rusToDelete = new HashSet<ReleaseUnit>();

			for (RUInfo ruInfo: releaseUnitInfoList) {
				ReleaseUnit ru = ruInfo.getRU();
				String token = ruInfo.getIDToken();			
				
				// The PFs that include this RU in their BOM or depend on it. Null means nothing
				// refers to it.
				List<ReleaseUnit> dependingRUs = depLookup.get(token);
				if (dependingRUs != null) {
					/* Is each dependent RU in the set being deleted? */
					for (ReleaseUnit dependingRU: dependingRUs) {
						if (!selectedRUs.contains(dependingRU)) {

							/* Not all PFs that choose the selected RU are deleting.  Now figure exactly what version they needed... */
							ReleaseUnitDependency matchingDep = null;
							List dependentProductFeatures;
							// A PF is referred to through product-feature dependencies, and any
							// other RU through plain dependencies.
							if (ru.isProductFeature()) {
								dependentProductFeatures = dependingRU.getDependentProductFeatures(pfValidationMap);	
							} else {
								dependentProductFeatures = dependingRU.getDependencies();								
							}
							for (Iterator depIterator = dependentProductFeatures.iterator(); depIterator.hasNext(); ) {
								ReleaseUnitDependency dep = (ReleaseUnitDependency)depIterator.next();
								if (dep.getComponentID().equals(ru.getComponentID())) {
									matchingDep = dep;
									break;
								}
							}

							// A referrer with no dependency on this component ID does not block
							// removal.
							if (matchingDep == null) {
								continue;
							}

							// See if there's another version of the PF that will do
							if (!anotherDependentVersionRemains(matchingDep, ruLookup.get(ru.getComponentID()), selectedRUs)) {
								// Each failing referrer overwrites this RU's exception, so only
								// the last one reported remains.
								String dependingRUID = ComponentVersionInfo.toString(dependingRU.getComponentID(), dependingRU.getVersion());
									
								BaseException e = new BaseException(StagingMessageBundle.UNINSTALL_PF_DEPENDED_ON, 
										token, dependingRUID);
								ruInfo.getRUResultDesc().setStatus("error");
								ruInfo.getRUResultDesc().setException(e);
								ruInfo.getRUResultDesc().setErrorCode(((SerializableLocalizedMessage) e.getLocalizableMessage()).getBundleMessage().getErrorCode());
									
								foundError = true;
							}
						}
					}
				}
				
				// Now, add self to list of RUS to delete, plus enclosed
				// PFs if necessary
				if (ru.isProductFeature()) {
					// A PF takes all of its RUs with it, and the delete loop below decides which
					// of them actually go.
					rusToDelete.addAll(MachineQueries.getAllProductFeatureRUs(insts, ru));
				} else {
					rusToDelete.add(ru);
				}
			}
			
			if (foundError) {
				ChangeRecord.handleFailureWithThrow(myChanges);
				changeSuccessToNothingDone(resultList);
				return resultList;
			}
			
			/* RUs that stay because a PF that is not being deleted depends on them */
			Set<ReleaseUnit> keptRUs = new HashSet<ReleaseUnit>();
			for (ReleaseUnit ru: rusToDelete) {
				if (!ru.isProductFeature()) {
					List<ReleaseUnit> dependingRUs = depLookup.get(ComponentVersionInfo.toString(ru.getComponentID(), ru.getVersion()));
					if (dependingRUs != null) {
						for (ReleaseUnit dependingRU: dependingRUs) {
							if (!rusToDelete.contains(dependingRU)) {
								keptRUs.add(ru);
								break;
							}
						}
					}
				}
			}
			
			/* All RUS known to be valid to delete */
			/* Now delete each one */
			for (ReleaseUnit ru: rusToDelete) {
				/*
				 * First check dependency: if any PF that is not being
				 * deleted depends on this RU, it is kept.
				 */
				
				boolean canDeleteRU = true;
				// A non-PF RU still needed by a PF that stays is kept, and no error is reported
				// for it.
				if (!ru.isProductFeature()) {
					List<ReleaseUnit> dependingRUs = depLookup.get(ComponentVersionInfo.toString(ru.getComponentID(), ru.getVersion()));
					if (dependingRUs != null) {
						for (ReleaseUnit dependingRU: dependingRUs) {
							if (!rusToDelete.contains(dependingRU)) {
								canDeleteRU = false;
								break;
							}
						}
					}
				}
				
				/* don't delete bundle if used by remaining RUs */
				if (canDeleteRU) {
					// check to see if the RU has the ref only property set on it.
					Map<String, String> customProperties = ru.getCustomProperties().map();
					String installSetByReference = customProperties.get(INSTALL_BY_REF_PROP);
					
					// Only the exact value "true" keeps the bundle files. Absent or any other
					// value lets them be deleted.
					if (!("true".equals(installSetByReference))) {
						for (Object o: ru.getMemberBundles()) {
							ReleaseUnitMember member = (ReleaseUnitMember)o;
							List<ReleaseUnit> owningRUs = 
								bundleOwnerMap.get(ComponentVersionInfo.toString(member.getComponentID(), member.getVersion()));
	
							if (owningRUs != null) {
								boolean canDeleteBundle = true; 
								for (ReleaseUnit owningRU: owningRUs) {
									// A bundle file goes only when every RU listing that bundle ID
									// and version is in rusToDelete and not kept.
									if (!rusToDelete.contains(owningRU) || keptRUs.contains(owningRU)) {
										canDeleteBundle = false;
										break;
									}
								}
								if (canDeleteBundle) {
									FileChangeRecord ruReversal = new FileChangeRecord();
									ruReversal.deleteFile(new File(member.getLocation()));
									// Added to myChanges, so the failure path passes it to
									// handleFailureWithThrow along with the model change.
									myChanges.add(ruReversal);
								}
							}
						}
					}
					installation.getReleaseUnits().remove(ru);
				}
				
				if (getProgressMonitor() != null)
				{
					getProgressMonitor().reportProgress(1);
					getProgressMonitor().setCurrentStatusDescription(StagingMessageBundle.UNINSTALL_DELETING.format(ComponentVersionInfo.toString(ru.getComponentID(), ru.getVersion())));
					if (getProgressMonitor().isCancelRequested())
					{
						// cancel was request - bail out!
						throw new BaseException(StagingMessageBundle.STAGING_ZIP_CANCEL);
					}
				}
			}
			
			// The caller's list receives the changes only on success. Every failure path leaves it
			// untouched.
			changes.addAll(myChanges);
			return resultList;
		}
		catch (Throwable e)
		{
			// Every failure, cancel included, ends here: myChanges and a BaseException wrapping
			// the cause go to handleFailureWithThrow, and its result is thrown.
			throw  ChangeRecord.handleFailureWithThrow(myChanges, new BaseException(StagingMessageBundle.UNINSTALL_ERROR, e) );
		}
		finally
		{
			// Runs on every exit from the try, including the early returns after validation
			// errors.
			if (getProgressMonitor() != null)
			{
				getProgressMonitor().finish();
			}
			
		}
	}
	
	/**
	 * Keys are bundle ID+version tokens, and each list holds every RU naming that bundle. pfRUs is
	 * an output parameter.
	 */
	private static Map<String, List<ReleaseUnit>> makeBundleOwnerMap(List<ReleaseUnit> instRUs, List<ReleaseUnit> pfRUs) {
		Map<String, List<ReleaseUnit>> bundleOwnerMap = 
			new HashMap<String, List<ReleaseUnit>>();
		
		for (ReleaseUnit ru: instRUs) {
			if (ru.isProductFeature()) {
				pfRUs.add(ru);
			}
			
			for (Object o: ru.getMemberBundles()) {
				String rumIDToken = ComponentVersionInfo.toString(((ReleaseUnitMember)o).getComponentID(), 
						((ReleaseUnitMember)o).getVersion());
				
				List<ReleaseUnit> ownerList;
				if ((ownerList = bundleOwnerMap.get(rumIDToken)) == null) {
					ownerList = new ArrayList<ReleaseUnit>();
					bundleOwnerMap.put(rumIDToken, ownerList);
				}
				ownerList.add(ru);
			}
		}
		
		return bundleOwnerMap;
	}
	
	/**
	 * Maps an RU token to the PFs referring to it, in two ways: BOM membership, and PF
	 * dependencies met by a PF's version. E.g. a dependency on X with range [1.0, 2.0) links X 1.5
	 * but not X 2.0.
	 */
	private static Map<String, List<ReleaseUnit>> makeDepLookupMap(List<ReleaseUnit> pfRUs, Map<String, ReleaseUnit> pfValidationMap) throws BaseException {
		Map<String, List<ReleaseUnit>> depLookup = 
			new HashMap<String, List<ReleaseUnit>>();
		
		for (ReleaseUnit ru: pfRUs) {
			List<ReleaseUnit> bomMembers = ru.getProductFeatureBOM(pfValidationMap);
			
			for (ReleaseUnit bomMember: bomMembers) {
				String bomMemberID = ComponentVersionInfo.toString(bomMember.getComponentID(), bomMember.getVersion());
				
				List<ReleaseUnit> rusWithThisDep = depLookup.get(bomMemberID);
				if (rusWithThisDep == null) {
					rusWithThisDep = new ArrayList<ReleaseUnit>();
					depLookup.put(bomMemberID, rusWithThisDep);
				}
				
				rusWithThisDep.add(ru);
			}

			/* Each PF dependency */
			List<ReleaseUnitDependency> deps = ru.getDependentProductFeatures(pfValidationMap);
			for (ReleaseUnitDependency dep: deps) {
				
				/* Each PF that can satisfy that dep */
				for (ReleaseUnit depRU: pfRUs) {
					if (depRU.getComponentID().equals(dep.getComponentID())) {
						/* Dep satisfied if next clause is true */
						VersionNumberRange vr = new VersionNumberRange(dep.getRangeLow(), dep.isLowInclusive(), dep.getRangeHigh(), dep.isHighInclusive());
						if (vr.includes(depRU.getVersion())) {
							String depRUID = ComponentVersionInfo.toString(depRU.getComponentID(), depRU.getVersion());
							List<ReleaseUnit> rusWithThisDep = depLookup.get(depRUID);
							if (rusWithThisDep == null) {
								rusWithThisDep = new ArrayList<ReleaseUnit>();
								depLookup.put(depRUID, rusWithThisDep);
							}
							rusWithThisDep.add(ru);
						}
					}
				}
			}
		}
		return depLookup;
	}
	
	private static Map<ComponentID, List<ReleaseUnit>> makeRULookupMap(List<ReleaseUnit> instRUs) {
		Map<ComponentID, List<ReleaseUnit>> ruLookup = new HashMap<ComponentID, List<ReleaseUnit>>();
				
		for (ReleaseUnit ru: instRUs) {
			List<ReleaseUnit> rus = ruLookup.get(ru.getComponentID());
			if (rus == null) {
				rus = new ArrayList<ReleaseUnit>();
				ruLookup.put(ru.getComponentID(), rus);
			}
			rus.add(ru);
		}
		return ruLookup;
	}
	
	/**
	 * True when some RU of that component that is not being uninstalled has a version in the
	 * dependency's range.
	 */
	private static boolean anotherDependentVersionRemains(ReleaseUnitDependency dep, List<ReleaseUnit> dependentRUs,
			Set<ReleaseUnit> uninstallingRUs) {
		VersionNumberRange vr = new VersionNumberRange(dep.getRangeLow(), dep.isLowInclusive(), dep.getRangeHigh(), dep.isHighInclusive());

		for (ReleaseUnit dependentRU: dependentRUs) {
			/* Dep satisfied if next clause is true */
			if (vr.includes(dependentRU.getVersion()) && !uninstallingRUs.contains(dependentRU)) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Error results keep their status, and only successes are downgraded.
	 */
	private static void changeSuccessToNothingDone(List<ReleaseUnitStagingOpResult> resultList) {
		for (ReleaseUnitStagingOpResult result: resultList) {
			if (result.getStatus().equals("success")) {
				result.setStatus("nothingDone");
			}
		}
	}
	
	/**
	 * There is no equals override, so each descriptor gets its own entry in the set, duplicates
	 * included.
	 */
	private static class RUInfo {
		private final String idToken;
		private final ReleaseUnit ru;
		private final ReleaseUnitStagingOpResult ruResultDesc;
		
		public RUInfo(String idToken, ReleaseUnit ru, ReleaseUnitStagingOpResult ruResultDesc) {
			this.idToken = idToken;
			this.ru = ru;
			this.ruResultDesc = ruResultDesc;
		}
		
		public String getIDToken() {
			return idToken;
		}
		
		public ReleaseUnit getRU() {
			return ru;
		}
		
		public ReleaseUnitStagingOpResult getRUResultDesc() {
			return ruResultDesc;
		}
	}
}
