/*
 * Adds a throwable to the root provisioner's warnings list when invoked, and reports false.
 */
package com.tibco.neo.machine.provisioner.internal;

import com.tibco.neo.localized.LocalizedMessage;
import com.tibco.neo.machine.internal.Util;

public class OpWarning extends Op {
  private Throwable warning;

  public OpWarning(Op parent, Throwable warning) {
    super(parent);
    this.warning = warning;
  }

  public Throwable getWarning() {
    return warning;
  }

  @Override
  protected LocalizedMessage toThrowableMessage() {
    return Util.toMessage(InternalMessageBundle.OpWarning_Message);
  }

  @Override
  public boolean invoke() {
    traceBegin(this);
    OpProvisioner root = getRoot();
    root.getWarnings().add(warning);
    // Returns false even though the warning was recorded, so a caller combining results with &=
    // ends up false.
    return traceEnd(this, false);
  }

  @Override
  protected void toString(StringBuilder b) {
    b.append("OpWarning");
  }

  @Override
  protected boolean toString(boolean first, StringBuilder b) {
    first = super.toString(first, b);
    first = Util.toString(first, b, "warning=%1$s", Util.formatThrowable(warning));
    return first;
  }
}
