/*
 * Prunes a locked machine model of release units, features, components and member bundles whose
 * files no longer exist on disk. removeComponents holds this instance's monitor, checks the
 * context is not destroyed, then gets the updatable model from the lock context. It first collects
 * every stale object, then removes them, then strips the same bundles from OSGi runtimes, and
 * finally flushes the model. A failure after the model is obtained aborts it. Checked failures are
 * wrapped into one ContainingException, while runtime exceptions propagate unchanged. The lock
 * context is held until doDestroy clears it.
 */
package com.tibco.neo.machine.utilities.internal;

import com.tibco.corona.models.installation.machinemodel.Component5x;
import com.tibco.corona.models.installation.machinemodel.Feature5x;
import com.tibco.corona.models.installation.machinemodel.Machine;
import com.tibco.corona.models.installation.machinemodel.OSGiRuntime;
import com.tibco.corona.models.installation.machinemodel.Product5x;
import com.tibco.corona.models.installation.machinemodel.ReleaseUnit;
import com.tibco.corona.models.installation.machinemodel.ReleaseUnitMember;
import com.tibco.corona.models.installation.machinemodel.TIBCOInstallation;
import com.tibco.neo.exception.BaseException;
import com.tibco.neo.exception.ContainingException;
import com.tibco.neo.machine.utilities.LockMachineContext;
import com.tibco.neo.machine.utilities.MachineUtilities;
import com.tibco.neo.machine.utilities.RemoveComponentsContext;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class RemoveComponentsContextImpl extends ContextImpl implements RemoveComponentsContext {

    /**
     * Supplies the updatable model and commits or aborts it; set once by the constructor and
     * nulled on destroy.
     */
    private LockMachineContext lockContext;


    /**
     * Create an instance of this class.
     */
    public RemoveComponentsContextImpl(MachineUtilities utilities, LockMachineContext lockContext)
            throws BaseException {
        super(utilities);

        // Rejected up front because remove dereferences the field without further checks.
        if (lockContext == null) {
            throw new NullPointerException("lockContext");
        }

        this.lockContext = lockContext;
    }


    /**
     * Destroy this context.
     */
    protected void doDestroy() {
        // Clear state
        if (lockContext != null) {
            lockContext = null;
        }

        // Parent
        super.doDestroy();
    }


    /**
     * @see RemoveComponentsContext#getLockMachineContext()
     */
    public LockMachineContext getLockMachineContext() {
        // Same monitor as removeComponents, so a lookup never interleaves with a removal in
        // progress.
        synchronized (this) {
            checkDestroyed();

            return lockContext;
        }
    }

    /**
     * @see RemoveComponentsContext#removeComponents()
     */
    public void removeComponents()
            throws ContainingException {
        synchronized (this) {
            checkDestroyed();

            remove();
        }
    }

    private void remove()
            throws ContainingException {
        // Built in advance and thrown only if a checked cause was added to it; on success it is
        // simply dropped.
        ContainingException exception = new ContainingException(InternalMessageBundle.REMOVE_COMPONENTS_CONTEXT_IMPL__REMOVE_ERROR);

        Machine machine;
        // updateMachine is outside the inner try, so if it fails abortMachine is not called; a
        // checked failure from it is still collected below.
        try {
            // Get the updatable model
            machine = lockContext.updateMachine();

            try {
                // Find all that have been deleted
                List<Object> deleted = new ArrayList<Object>();
                // This pass only gathers targets, and its loop bounds are cached, so nothing may
                // be removed here or the indices and sizes would go stale.
                for (int i = 0, imax = machine.getInstallations().size(); i < imax; i++) {

                    TIBCOInstallation installation = machine.getInstallations().get(i);
                    for (int j = 0, jmax = installation.getReleaseUnits().size(); j < jmax; j++) {
                        ReleaseUnit ru = installation.getReleaseUnits().get(j);

                        // A null location counts as deleted (see isDeleted(URI)).
                        boolean ruDeleted = isDeleted(ru.getLocation());

                        if (ruDeleted) {
                            deleted.add(ru);
                        }

                        // Features and components are judged only by their own locations, so a
                        // missing product does not mark them; only member bundles inherit the
                        // unit's status below.
                        if (ru instanceof Product5x) {

                            Product5x p5x = (Product5x) ru;
                            for (int k = 0, kmax = p5x.getFeatures().size(); k < kmax; k++) {

                                Feature5x f5x = p5x.getFeatures().get(k);

                                if (isDeleted(f5x.getLocation())) {
                                    deleted.add(f5x);
                                }
                                for (int l = 0, lmax = f5x.getComponents().size(); l < lmax; l++) {
                                    Component5x c5x = f5x.getComponents().get(l);
                                    if (isDeleted(c5x.getLocation())) {
                                        deleted.add(c5x);
                                    }
                                }
                            }
                        }
                        for (int k = 0, kmax = ru.getMemberBundles().size(); k < kmax; k++) {
                            ReleaseUnitMember rum = ru.getMemberBundles().get(k);
                            boolean rumDeleted = isDeleted(rum.getLocation());
                            // A bundle is marked if its own file is gone or its release unit is;
                            // for example, a unit missing while the bundle file exists still drops
                            // the bundle.
                            if (ruDeleted || rumDeleted) {
                                deleted.add(rum);
                            }
                        }
                    }
                }

                // Remove all the deleted objects
                for (int i = 0, imax = machine.getInstallations().size(); i < imax; i++) {
                    TIBCOInstallation installation = machine.getInstallations().get(i);
                    // The size is re-read on every iteration, and the index steps back after each
                    // removal so that the element shifted into slot j is not skipped. For example,
                    // removing at j=2 of 5 leaves 4 items; j becomes 1 and then 2 again, which
                    // examines the former item 3.
                    for (int j = 0; j < installation.getReleaseUnits().size(); j++) {
                        ReleaseUnit ru = installation.getReleaseUnits().get(j);

                        if (isDeleted(deleted, ru)) {
                            installation.getReleaseUnits().remove(j--);
                        }
                        // Runs even when the unit was just removed, so the detached unit's
                        // features and bundles are pruned as well.
                        if (ru instanceof Product5x) {

                            Product5x p5x = (Product5x) ru;
                            for (int k = 0; k < p5x.getFeatures().size(); k++) {

                                Feature5x f5x = p5x.getFeatures().get(k);

                                if (isDeleted(deleted, f5x)) {
                                    p5x.getFeatures().remove(k--);
                                }
                                for (int l = 0; l < f5x.getComponents().size(); l++) {
                                    Component5x c5x = f5x.getComponents().get(l);
                                    if (isDeleted(deleted, c5x)) {
                                        f5x.getComponents().remove(l--);
                                    }
                                }
                            }
                        }
                        for (int k = 0; k < ru.getMemberBundles().size(); k++) {
                            ReleaseUnitMember rum = ru.getMemberBundles().get(k);
                            if (isDeleted(deleted, rum)) {
                                ru.getMemberBundles().remove(k--);
                            }
                        }
                    }
                }
                // Audit OSGi runtimes for those that might refer to deleted bundles
                for (int i = 0, imax = machine.getRuntimes().size(); i < imax; i++) {

                    com.tibco.corona.models.installation.machinemodel.Runtime runtime = machine.getRuntimes().get(i);
                    // Only OSGi runtimes are audited; their framework members and ordinary members
                    // are both filtered by identity against the collected list.
                    if (runtime instanceof OSGiRuntime) {

                        OSGiRuntime osgiRuntime = (OSGiRuntime) runtime;
                        for (int j = 0; j < osgiRuntime.getFrameworkMembers().size(); j++) {
                            ReleaseUnitMember rum = osgiRuntime.getFrameworkMembers().get(j);
                            if (isDeleted(deleted, rum)) {
                                osgiRuntime.getFrameworkMembers().remove(j--);
                            }
                        }
                        for (int j = 0; j < osgiRuntime.getReleaseUnitMembers().size(); j++) {
                            ReleaseUnitMember rum = osgiRuntime.getReleaseUnitMembers().get(j);
                            if (isDeleted(deleted, rum)) {
                                osgiRuntime.getReleaseUnitMembers().remove(j--);
                            }
                        }
                    }
                }
                // Save model
                lockContext.flushMachine();
            } catch (Exception cause) {
                // Failed to update the model
                lockContext.abortMachine();

                // rethrow
                throw cause;
            }
        } catch (RuntimeException cause) {
            // Runtime exceptions escape unwrapped (already aborted if they came from the inner
            // block); only checked causes are added to the containing exception.
            throw cause;
        } catch (Exception cause) {
            exception.addChild(cause);
        }

        // The child count is nonzero only when a checked exception was caught above.
        if (exception.getChildCount() > 0) {
            throw exception;
        }
    }


    /**
     * Membership is decided by identity rather than equals, so distinct model objects that compare
     * equal are not confused. The scan is linear, so removal costs the model size times the number
     * of candidates.
     */
    private static boolean isDeleted(List<Object> objects, Object object) {
        for (int i = 0, imax = objects.size(); i < imax; i++) {
            if (object == objects.get(i)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A missing location is treated as deleted. Otherwise the URI must be an absolute file URI,
     * since new File(URI) throws IllegalArgumentException for other forms, and that exception
     * would propagate unwrapped.
     */
    private static boolean isDeleted(URI location) {

        if (location == null) {
            return true;
        }

        File file = new File(location);
        return !file.exists();
    }
}
