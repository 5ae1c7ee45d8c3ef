/*
 * Holds the provisioner's internal user-facing messages as public static BundleMessage fields, one
 * per message key. Callers such as Loader pass one of these fields, with its arguments, when they
 * build a ProvisionerBaseException. The fields have no initializers here. The static block hands
 * the class to MessageBundle.initializeMessages during class initialization. Any read of one of
 * these non-constant fields triggers that initialization first, so other classes cannot read a
 * field before that call has run. BUNDLE_NAME is the only constant.
 */
package com.tibco.neo.machine.provisioner.internal;

import com.tibco.neo.localized.BundleMessage;
import com.tibco.neo.localized.MessageBundle;

/**
 * InternalMessageBundle defines the localized user messages for the internal portion of the Machine module.
 */

public class InternalMessageBundle extends MessageBundle {

	/**
	 * Being a static final String with a literal value, this is a compile-time constant, so other
	 * classes get the value inlined. Reading it does not initialize this class or run the static
	 * block below.
	 */
	public static final String BUNDLE_NAME = "com.tibco.neo.machine.provisioner.internal.Resources";

	/**
	 * These fields are public, static and not final, so they start out null and can be reassigned
	 * by any code. Nothing in this class assigns them except through the static initializer's
	 * call.
	 */
	public static BundleMessage ArchiveReader_Error;
	public static BundleMessage ArchiveReader_IllegalEndElementError;
	public static BundleMessage ArchiveReader_IllegalStartElementError;
	public static BundleMessage ArchiveWriter_OpenError;
	public static BundleMessage Component_IllegalReleaseUnitLocationError;
	public static BundleMessage Component_IllegalReleaseUnitMemberLocationError;
	public static BundleMessage Component_NullReleaseUnitLocationError;
	public static BundleMessage Component_NullReleaseUnitMemberLocationError;
	/**
	 * Loader uses this message for every I/O failure, whether opening the zip archive, finding an
	 * entry or opening a directory file. It always passes the Loader's root File as the argument,
	 * not the entry path.
	 */
	public static BundleMessage Loader_IOError;
	public static BundleMessage Op_InternalError;
	public static BundleMessage OpArchiveFrom_Message;
	public static BundleMessage OpArchiveTo_Message;
	public static BundleMessage OpArgumentsFrom_ArgumentsFrom;
	public static BundleMessage OpArgumentsFrom_ComponentIDAttributeError;
	public static BundleMessage OpArgumentsFrom_InvalidArgumentError;
	public static BundleMessage OpArgumentsFrom_MatchAttributeError;
	public static BundleMessage OpArgumentsFrom_Message;
	public static BundleMessage OpArgumentsFrom_MissingAttributeError;
	public static BundleMessage OpArgumentsFrom_MissingAttribute2Error;
	public static BundleMessage OpArgumentsFrom_MissingAttribute3Error;
	public static BundleMessage OpArgumentsFrom_ParseError;
	public static BundleMessage OpArgumentsFrom_RangeAttributeError;
	public static BundleMessage OpArgumentsFrom_StreamAttributeError;
	public static BundleMessage OpArgumentsFrom_TrailingCommaError;
	public static BundleMessage OpArgumentsFrom_TrailingSemicolonError;
	public static BundleMessage OpArgumentsFrom_UnknownArgumentError;
	public static BundleMessage OpArgumentsFrom_URIAttributeError;
	public static BundleMessage OpArgumentsFrom_VersionAttributeError;
	public static BundleMessage OpClassPath_Message;
	public static BundleMessage OpDefaultInputs_Message;
	public static BundleMessage OpDefaultOutputs_Message;
	public static BundleMessage OpDescription_Message;
	public static BundleMessage OpError_Message;
	public static BundleMessage OpFault_Message;
	public static BundleMessage OpFlatten_Message;
	public static BundleMessage OpGatherMachine_LocationMessage;
	public static BundleMessage OpGatherMachine_MachineMessage;
	public static BundleMessage OpGatherMachine_MachineModelMessage;
	public static BundleMessage OpGatherReleaseUnit_FeatureMessage;
	public static BundleMessage OpGatherReleaseUnit_ReleaseUnitMessage;
	public static BundleMessage OpGatherReleaseUnitFilter_ComponentIDRangeMessage;
	public static BundleMessage OpGatherReleaseUnitFilter_ComponentIDVersionLocationMessage;
	public static BundleMessage OpGatherReleaseUnitFilter_ComponentIDVersionMatchMessage;
	public static BundleMessage OpGatherReleaseUnitFilter_ComponentIDVersionMessage;
	public static BundleMessage OpGatherReleaseUnitMember_PluginMessage;
	public static BundleMessage OpGatherReleaseUnitMember_ReleaseUnitMemberMessage;
	public static BundleMessage OpGatherReleaseUnitMemberFilter_ComponentIDRangeMessage;
	public static BundleMessage OpGatherReleaseUnitMemberFilter_ComponentIDVersionLocationMessage;
	public static BundleMessage OpGatherReleaseUnitMemberFilter_ComponentIDVersionMatchMessage;
	public static BundleMessage OpGatherReleaseUnitMemberFilter_ComponentIDVersionMessage;
	public static BundleMessage OpGatherTIBCOInstallation_DescriptionMessage;
	public static BundleMessage OpGatherTIBCOInstallation_FileNotDirectoryError;
	public static BundleMessage OpGatherTIBCOInstallation_FileNotExistError;
	public static BundleMessage OpGatherTIBCOInstallation_InstallationMessage;
	public static BundleMessage OpGatherTIBCOInstallation_InstallHomeMessage;
	public static BundleMessage OpGatherTIBCOInstallation_InstallHomeNotFoundError;
	public static BundleMessage OpGatherTIBCOInstallation_TIBCOInstallationMessage;
	public static BundleMessage OpGenerate_Message;
	public static BundleMessage OpInputReleaseUnit_ComponentIDRangeMessage;
	public static BundleMessage OpInputReleaseUnit_ComponentIDVersionMessage;
	public static BundleMessage OpInputReleaseUnit_ComponentIDVersionLocationMessage;
	public static BundleMessage OpInputReleaseUnit_ComponentIDVersionMatchMessage;
	public static BundleMessage OpInputReleaseUnit_NotFoundError;
	public static BundleMessage OpInputReleaseUnitFilter_ComponentIDRangeMessage;
	public static BundleMessage OpInputReleaseUnitFilter_ComponentIDVersionMessage;
	public static BundleMessage OpInputReleaseUnitFilter_ComponentIDVersionLocationMessage;
	public static BundleMessage OpInputReleaseUnitFilter_ComponentIDVersionMatchMessage;
	public static BundleMessage OpInputReleaseUnitMember_ComponentIDRangeMessage;
	public static BundleMessage OpInputReleaseUnitMember_ComponentIDVersionMessage;
	public static BundleMessage OpInputReleaseUnitMember_ComponentIDVersionLocationMessage;
	public static BundleMessage OpInputReleaseUnitMember_ComponentIDVersionMatchMessage;
	public static BundleMessage OpInputReleaseUnitMember_NotFoundError;
	public static BundleMessage OpInputReleaseUnitMemberFilter_ComponentIDRangeMessage;
	public static BundleMessage OpInputReleaseUnitMemberFilter_ComponentIDVersionMessage;
	public static BundleMessage OpInputReleaseUnitMemberFilter_ComponentIDVersionLocationMessage;
	public static BundleMessage OpInputReleaseUnitMemberFilter_ComponentIDVersionMatchMessage;
	public static BundleMessage OpInputSystemBundle_Message;
	public static BundleMessage OpLibraryPath_Message;
	public static BundleMessage OpLibraryPathPlugin_CanonicalFileError;
	public static BundleMessage OpLibraryPathPlugin_Message;
	public static BundleMessage OpLibraryPathPlugin_NoMatchError;
	public static BundleMessage OpLibraryPathPlugin_OptionalNotOnlyValueError;
	public static BundleMessage OpLibraryPathPlugin_OptionalMultipleTimesError;
	public static BundleMessage OpLibraryPathPlugin_OptionalNotLastValueError;
	public static BundleMessage OpLibraryPathPlugin_OSVersionError;
	public static BundleMessage OpLibraryPathPlugin_PackedError;
	public static BundleMessage OpLibraryPathPlugin_PathNotFileError;
	public static BundleMessage OpLibraryPathPlugin_PathNotFoundError;
	public static BundleMessage OpLibraryPathPlugin_SelectionFilterError;
	public static BundleMessage OpOutputReleaseUnit_ComponentIDRangeMessage;
	public static BundleMessage OpOutputReleaseUnit_ComponentIDVersionMessage;
	public static BundleMessage OpOutputReleaseUnit_ComponentIDVersionLocationMessage;
	public static BundleMessage OpOutputReleaseUnit_ComponentIDVersionMatchMessage;
	public static BundleMessage OpOutputReleaseUnit_FaultedError;
	public static BundleMessage OpOutputReleaseUnit_NotFoundError;
	public static BundleMessage OpOutputReleaseUnitFilter_ComponentIDRangeMessage;
	public static BundleMessage OpOutputReleaseUnitFilter_ComponentIDVersionMessage;
	public static BundleMessage OpOutputReleaseUnitFilter_ComponentIDVersionLocationMessage;
	public static BundleMessage OpOutputReleaseUnitFilter_ComponentIDVersionMatchMessage;
	public static BundleMessage OpOutputReleaseUnitMember_ComponentIDRangeMessage;
	public static BundleMessage OpOutputReleaseUnitMember_ComponentIDVersionMessage;
	public static BundleMessage OpOutputReleaseUnitMember_ComponentIDVersionLocationMessage;
	public static BundleMessage OpOutputReleaseUnitMember_ComponentIDVersionMatchMessage;
	public static BundleMessage OpOutputReleaseUnitMember_FaultedError;
	public static BundleMessage OpOutputReleaseUnitMember_NotInputtedError;
	public static BundleMessage OpOutputReleaseUnitMember_NotFoundError;
	public static BundleMessage OpOutputReleaseUnitMemberFilter_ComponentIDRangeMessage;
	public static BundleMessage OpOutputReleaseUnitMemberFilter_ComponentIDVersionMessage;
	public static BundleMessage OpOutputReleaseUnitMemberFilter_ComponentIDVersionLocationMessage;
	public static BundleMessage OpOutputReleaseUnitMemberFilter_ComponentIDVersionMatchMessage;
	public static BundleMessage OpOutputSystemBundleFilter_Message;
	public static BundleMessage OpProperty_KeyMessage;
	public static BundleMessage OpProperty_KeyValueMessage;
	public static BundleMessage OpProperty_Message;
	public static BundleMessage OpProvisioner_BundleMetadataError;
	public static BundleMessage OpProvisioner_BundleMetadataHeaderError;
	public static BundleMessage OpProvisioner_CreateBundleError;
	public static BundleMessage OpProvisioner_Message;
	public static BundleMessage OpProvisioner_OutputError;
	public static BundleMessage OpProvisioner_ReadMachineError;
	public static BundleMessage OpProvisioner_ResolverFactoryError;
	public static BundleMessage OpProvisioner_ResolverHelperError;
	public static BundleMessage OpProvisioner_ResolverStateError;
	public static BundleMessage OpProvisioner_SortError;
	public static BundleMessage OpProvisioner_UnresolvedError;
	public static BundleMessage OpProvisioner_UnresolvedErrorBundleDisabled;
	public static BundleMessage OpProvisioner_UnresolvedErrorFragmentConflict;
	public static BundleMessage OpProvisioner_UnresolvedErrorMissingConstraint;
	public static BundleMessage OpProvisioner_UnresolvedErrorMissingPermission;
	public static BundleMessage OpProvisioner_UnresolvedErrorNativeMatch;
	public static BundleMessage OpProvisioner_UnresolvedErrorNativePaths;
	public static BundleMessage OpProvisioner_UnresolvedErrorPlatformFilter;
	public static BundleMessage OpProvisioner_UnresolvedErrorSingletonSelection;
	public static BundleMessage OpProvisioner_UnresolvedErrorUnknown;
	public static BundleMessage OpProvisioner_UnresolvedErrorUsesConflict;
	public static BundleMessage OpProvisioner_UnresolvedErrorUsesConflictSuppliers;
	public static BundleMessage OpResolve_Message;
	public static BundleMessage OpResolve_ParseManifestError;
	public static BundleMessage OpResolve_ReadManifestError;
	public static BundleMessage OpResults_Message;
	public static BundleMessage OpTraceTo_Message;
	public static BundleMessage OpWarning_Message;
	public static BundleMessage PathFactory_Errors;
	public static BundleMessage PathFactory_LogClassPath;
	public static BundleMessage PathFactory_LogCreated;
	public static BundleMessage PathFactory_LogCreating;
	public static BundleMessage PathFactory_LogError;
	public static BundleMessage PathFactory_LogLibraryFile;
	public static BundleMessage PathFactory_LogLibraryPath;
	public static BundleMessage PathFactory_LogDescription;
	public static BundleMessage PathFactory_LogReleaseUnitMember;
	public static BundleMessage PathFactory_LogWarning;
	public static BundleMessage PathFactory_Warnings;
	public static BundleMessage Provisioner_Errors;
	public static BundleMessage Provisioner_LogClassPath;
	public static BundleMessage Provisioner_LogError;
	public static BundleMessage Provisioner_LogLibraryFile;
	public static BundleMessage Provisioner_LogLibraryPath;
	public static BundleMessage Provisioner_LogProvisioned;
	public static BundleMessage Provisioner_LogProvisioning;
	public static BundleMessage Provisioner_LogProvisioningDescription;
	public static BundleMessage Provisioner_LogReleaseUnit;
	public static BundleMessage Provisioner_LogReleaseUnitMember;
	public static BundleMessage Provisioner_LogTIBCOInstallation;
	public static BundleMessage Provisioner_LogWarning;
	public static BundleMessage Provisioner_Warnings;
	public static BundleMessage ProvisionerTool_ArgumentFileOrURIMissingError;
	public static BundleMessage ProvisionerTool_ArgumentIDMissingError;
	public static BundleMessage ProvisionerTool_ArgumentIDUnsetError;
	public static BundleMessage ProvisionerTool_ArgumentUnknownError;
	public static BundleMessage ProvisionerTool_FileNotFoundError;
	public static BundleMessage ProvisionerTool_LoadError;
	public static BundleMessage ProvisionerTool_PropertyNotFoundError;
	public static BundleMessage ProvisionerTool_ProvisionError;
	public static BundleMessage ProvisionerTool_ReadError;
	public static BundleMessage ProvisionerTool_StatisticsFormat;
	public static BundleMessage ProvisionerTool_StatisticsErrorsFormat;
	public static BundleMessage ProvisionerTool_StatisticsWarningsFormat;
	public static BundleMessage ProvisionerTool_StatisticsErrorsWarningsFormat;
	public static BundleMessage ProvisionerTool_SummaryCauseFormat;
	public static BundleMessage ProvisionerTool_SummaryErrorsFormat;
	public static BundleMessage ProvisionerTool_SummaryFooterFormat;
	public static BundleMessage ProvisionerTool_SummarySeparatorFormat;
	public static BundleMessage ProvisionerTool_SummaryThrowableFormat;
	public static BundleMessage ProvisionerTool_SummaryWarningsFormat;
	public static BundleMessage ProvisionerTool_TRAGetError;
	public static BundleMessage ProvisionerTool_TRAPutError;
	public static BundleMessage ProvisionerTool_Usage;
	public static BundleMessage ProvisionerTool_WriteError;
	public static BundleMessage ProvisionerUtil_BundleFormat;
	public static BundleMessage ProvisionerUtil_Defaulted;
	public static BundleMessage ProvisionerUtil_MachineModelFormat;
	public static BundleMessage ProvisionerUtil_MachineModelLocationFormat;
	public static BundleMessage ProvisionerVersionMatch_Compatible;
	public static BundleMessage ProvisionerVersionMatch_Equivalent;
	public static BundleMessage ProvisionerVersionMatch_GreaterOrEqual;
	public static BundleMessage ProvisionerVersionMatch_Perfect;
	public static BundleMessage TraceWriter_OpenError;

	// initialize the messages when this class is loaded
	static {
		// Runs once per class load, during class initialization, before another class can read any
		// of the fields above.
		MessageBundle.initializeMessages(InternalMessageBundle.class);
	}
}
