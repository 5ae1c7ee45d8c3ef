package com.tibco.neo.machine.utilities;

import static com.tibco.neo.machine.utilities.UtilitiesMessageBundle.*;

import com.tibco.corona.models.installation.machinemodel.Machine;
import com.tibco.corona.models.installation.machinemodel.ReleaseUnit;
import com.tibco.corona.models.installation.machinemodel.ReleaseUnitMember;
import com.tibco.corona.models.installation.machinemodel.TIBCOInstallation;
import com.tibco.neo.exception.BaseException;
import com.tibco.neo.exception.ContainingException;
import com.tibco.neo.util.ChangeRecord;

import java.io.File;
import java.util.List;

/**
 * This class validates that all the bundles referenced in a given machine's model are at the expected
 * locations.  The class also repairs the location of any bundle references by searching for a bundle with the same
 * name at the expected location.
 */
public class MachineValidation {
    private LockMachineContext lockMachineContext;

    public MachineValidation(LockMachineContext lockMachineContext) {
        this.lockMachineContext = lockMachineContext;
    }

    public void validate() throws BaseException {
        validateAndRepair(null);
    }

    /**
     * Validates only when changes is null: every misplaced bundle becomes an error. With a list, a
     * misplaced bundle whose file exists in the plugins directory is scheduled for repair instead.
     * Returns true only after one change record has been appended.
     */
    public boolean validateAndRepair(List<ChangeRecord> changes) throws BaseException {
        Machine machine = lockMachineContext.readMachine();

        ContainingException errors;
        if (changes != null) {
            errors =
                new ContainingException(MACHINE_VALIDATION_REPAIR_FAILED, new Object[] { lockMachineContext.getLocation() });
        } else {
            errors =
                new ContainingException(MACHINE_VALIDATION_VALIDATION_FAILED, new Object[] { lockMachineContext.getLocation() });
        }

        boolean repairRequired = false;
        List<TIBCOInstallation> insts = machine.getInstallations();
        for (TIBCOInstallation inst : insts) {
            File pluginDir = new File(inst.getPluginsDirectory());
            for (Object o : inst.getReleaseUnits()) {
                ReleaseUnit ru = (ReleaseUnit) o;
                // Release units installed by reference are skipped here and again in the repair
                // pass, so their members are never checked or moved.
                if("true".equals(ru.getCustomProperties().get("com.tibco.amx.hpa.core.common.install.byReference"))){
                	//the bundles are installed by reference, so they are wherever they say they are
                	continue;
                }
                for (Object p : ru.getMemberBundles()) {
                    ReleaseUnitMember rum = (ReleaseUnitMember) p;
                    File bundleFile = new File(rum.getLocation());
                    // File.equals compares abstract path names. A bundle counts as misplaced only
                    // when its parent path text differs from the plugins directory.
                    if (!bundleFile.getParentFile().equals(pluginDir)) {
                        if (changes != null) {
                            File wantLocation = new File(pluginDir, bundleFile.getName());
                            if (!wantLocation.exists()) {
                                errors.addChild(new BaseException(MACHINE_VALIDATION_BUNDLE_NOT_FOUND, new Object[] { rum.getComponentID(), rum.getVersion(),
                                        wantLocation }));
                            } else {
                                repairRequired = true;
                            }
                        } else {
                            errors.addChild(new BaseException(MACHINE_VALIDATION_BUNDLE_LOCATION_INCORRECT, new Object[] { rum.getComponentID(),
                                rum.getVersion(), rum.getLocation(), pluginDir }));
                        }
                    }
                }
            }
        }
        // All problems are gathered before any are reported. Nothing is changed unless every
        // misplaced bundle can be repaired.
        if (errors.getChildCount() > 0) {
            throw errors;
        }

        // No change record is added when every bundle is already in place.
        if (!repairRequired) {
            return false;
        }

        // Generate the change record and the fixed up copy of the machine before we mutate the original
        // machine.
        MachineModelChangeRecord machineChange = new MachineModelChangeRecord();
        machine = machineChange.updateMachine(lockMachineContext);

        // This iteration is a copy of the one above, but modifies the updated machine to "correct" the locations.
        insts = machine.getInstallations();
        // No existence check is needed here because the first pass has already thrown for any
        // bundle missing from the plugins directory.
        for (TIBCOInstallation inst : insts) {
            File pluginDir = new File(inst.getPluginsDirectory());
            for (Object o : inst.getReleaseUnits()) {
                ReleaseUnit ru = (ReleaseUnit) o;
                if("true".equals(ru.getCustomProperties().get("com.tibco.amx.hpa.core.common.install.byReference"))){
                	//the bundles are installed by reference, so they are wherever they say they are
                	continue;
                }
                for (Object p : ru.getMemberBundles()) {
                    ReleaseUnitMember rum = (ReleaseUnitMember) p;
                    File bundleFile = new File(rum.getLocation());
                    if (!bundleFile.getParentFile().equals(pluginDir)) {
                        File wantLocation = new File(pluginDir, bundleFile.getName());
                        rum.setLocation(wantLocation.toURI());
                    }
                }
            }
        }

        // changes is non-null here, because repairRequired is only set when a list was supplied.
        changes.add(machineChange);

        return true;
    }
}
