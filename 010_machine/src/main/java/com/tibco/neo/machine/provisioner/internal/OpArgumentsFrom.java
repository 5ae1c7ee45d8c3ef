/*
 * Turns a manifest-style argument string into a chain of provisioner operations and records
 * whether that translation failed. The constructor only stores the text. generate() parses it with
 * ManifestElement.parseHeader, walks every clause and every value component of each clause, maps
 * each component to an Argument constant and builds the matching Op from the clause's attributes,
 * appending each op after the previous one through a moving cursor. Parse and attribute problems
 * become OpError ops appended at the same point and set the errors field, which invoke() turns
 * into its result, so generate() has to run before invoke() for that result to reflect the text.
 */
package com.tibco.neo.machine.provisioner.internal;

import com.tibco.neo.localized.LocalizedMessage;
import com.tibco.neo.machine.internal.Util;
import com.tibco.neo.machine.provisioner.ProvisionerException;
import com.tibco.neo.machine.provisioner.ProvisionerVersionMatch;
import com.tibco.neo.model.types.ComponentID;
import com.tibco.neo.model.types.VersionNumber;
import com.tibco.neo.model.types.VersionNumberRange;

import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Enumeration;

import org.eclipse.osgi.util.ManifestElement;

@SuppressWarnings({"nls","boxing"})
public class OpArgumentsFrom extends Op
{                
	
    // The parent is handed to the Op superclass; the argument text goes through Util.assertNotNull
    // before it is stored, and generate() later trims it without a null check of its own.
    public OpArgumentsFrom(final Op parent, final String arguments)
    {
        super(parent);
        this.arguments = Util.assertNotNull(arguments, "arguments");
    }
    
    
    // Returns the text exactly as given to the constructor; trimming happens only inside
    // generate(), not on the stored value.
    public String getArguments()
    {
        return (this.arguments);
    }
    
    
    // Fills the OpArgumentsFrom_Message bundle entry with the formatted argument text, so a
    // throwable raised for this op names the whole argument string.
    @Override
    protected LocalizedMessage toThrowableMessage()
    {
        return Util.toMessage(InternalMessageBundle.OpArgumentsFrom_Message, Util.formatString(this.arguments));
    }
    
    
    // Works in two phases: a whole-string parse whose failure stops all clause processing, then a
    // per-component phase whose failures are recorded and skipped so later clauses still produce
    // ops. For example, "flatten,traceTo;stream=out" parses into two clauses and yields an
    // OpFlatten followed by an OpTraceTo writing to System.out, chained after this op in that
    // order.
    @Override
    public void generate()
    {
        // Fetched once up front because the flatten case parents its op to the root rather than to
        // this op.
        final OpProvisioner root = getRoot();
        // Starts at this op and is replaced by whatever each append returns, so every generated
        // op, error ops included, is chained from the previous one and the order of ops follows
        // the order of clauses and components.
        Op cursor = this;
        
        // Stays null when any step in the try below throws, which makes headerCount zero and skips
        // the clause loop entirely.
        ManifestElement[] header = null;
        
        try
        {
            // Trimming first means trailing whitespace cannot hide a trailing separator from the
            // two checks that follow.
            String arguments = getArguments().trim();
            
            // A dangling separator is rejected before parsing, so "flatten," or "flatten;" becomes
            // an IllegalArgumentException that the catch below reports the same way as a parser
            // failure.
            if (arguments.endsWith(",")) throw new IllegalArgumentException(InternalMessageBundle.OpArgumentsFrom_TrailingCommaError.format());
            
            if (arguments.endsWith(";")) throw new IllegalArgumentException(InternalMessageBundle.OpArgumentsFrom_TrailingSemicolonError.format());
            
            // The first argument only names the header for the parser; each comma-separated clause
            // of the text becomes one ManifestElement in the returned array.
            header = ManifestElement.parseHeader(InternalMessageBundle.OpArgumentsFrom_ArgumentsFrom.format(), arguments);                
        }
        
        catch (final Exception cause)
        {
            // Catching Exception covers both the IllegalArgumentException thrown by the separator
            // checks and the exception the parser itself throws on malformed input.
            this.errors = true;
            
            cause.setStackTrace(Util.TRACE);
            
            // The wrapper carries the full original argument text, untrimmed, so the report shows
            // the whole string rather than only the part that failed to parse.
            final OpError error = new OpError(this, new ProvisionerException(cause, InternalMessageBundle.OpArgumentsFrom_ParseError, this.arguments));
            
            // The error is appended to the chain like any other op, so it sits exactly where the
            // generated ops would otherwise have started.
            cursor = generate(cursor, error);
            
            this.errors = true;
        }
        
        // A null header, left by a failed parse, counts as zero clauses, so nothing below runs.
        int headerCount = header != null ? header.length : 0;
        
        for (int hi = 0; hi < headerCount; hi++)
        {
            final ManifestElement clause = header[hi];
            
            // One clause can carry several value components separated by ';' that all share the
            // clause's attributes, so "flatten;provisioner;description=x" produces an OpFlatten
            // and an OpDescription from a single clause.
            final String[] values = clause.getValueComponents();
            
            // A null component array is treated as zero components, so such a clause produces no
            // op.
            int valueCount = values != null ? values.length : 0;
            
            for (int vi = 0; vi < valueCount; vi++)
            {
                // The try wraps one component at a time: a ProvisionerException from it becomes an
                // OpError and the loop continues with the next component. Runtime exceptions other
                // than those converted by the helpers are not caught here and leave generate()
                // directly.
                try
                {
                    // Matching is exact and case-sensitive against the Argument constant names; an
                    // unknown word throws ProvisionerException and lands in the catch below.
                    final Argument argument = toArgument(values[vi]);
                    
                    // The comment constant has no case here, so a comment clause is accepted by
                    // toArgument but produces no op at all.
                    switch (argument)
                    {
                        // location is mandatory; without it the clause fails with
                        // MissingAttributeError, naming the clause as rebuilt by toString(clause)
                        // and the missing attribute.
                        case archiveFrom:
                        {                            
                            final URI location;
                            
                            if ((location = attributeLocation(clause, Attribute.location)) != null)
                            {
                                cursor = generate(cursor, new OpArchiveFrom(this, location));
                            }
                            
                            else throw new ProvisionerException(InternalMessageBundle.OpArgumentsFrom_MissingAttributeError, toString(clause), Attribute.location);
                        }
                        break;
                        
                        case archiveTo:
                        {
                            final URI location;
                            
                            // location is checked first and wins when both location and stream are
                            // given; stream is consulted only when location is absent.
                            if ((location = attributeLocation(clause, Attribute.location)) != null)
                            {
                                cursor = generate(cursor, new OpArchiveTo(this, location));
                            }
                            
                            else
                            {
                                final OutputStream stream;
                                
                                // stream accepts only out or err; with neither attribute present
                                // the clause fails with MissingAttribute2Error listing both
                                // attribute names.
                                if ((stream = attributeOutputStream(clause, Attribute.stream)) != null)
                                {
                                    cursor = generate(cursor, new OpArchiveTo(this, stream));
                                }
                                
                                else throw new ProvisionerException(InternalMessageBundle.OpArgumentsFrom_MissingAttribute2Error, toString(clause), Attribute.location, Attribute.stream);
                            }
                        }
                        break;
                        
                        case flatten:
                        {
                            // flatten reads no attributes, and its op is the only one in this
                            // switch parented to the root op instead of to this op.
                            cursor = generate(cursor, new OpFlatten(root));
                        }
                        break;
                        
                        case gatherMachine:
                        {
                            final URI location;
                            
                            // Same rule as archiveFrom: a missing location is an error rather than
                            // a default.
                            if ((location = attributeLocation(clause, Attribute.location)) != null)
                            {
                                cursor = generate(cursor, new OpGatherMachine(this, location));
                            }
                            
                            else throw new ProvisionerException(InternalMessageBundle.OpArgumentsFrom_MissingAttributeError, toString(clause), Attribute.location);
                        }
                        break;
                        
                        // This case and the nine release-unit cases after it share one shape:
                        // componentID is mandatory, then a present version selects the
                        // version-plus-match constructor and otherwise the range constructor is
                        // used.
                        case gatherReleaseUnitFilter:
                        {
                            final ComponentID componentID;
                            
                            if ((componentID = attributeComponentID(clause, Attribute.componentID)) != null)
                            {
                                final VersionNumber version;
                                
                                // version takes precedence, so a clause with both version and
                                // range ignores range. match is optional and is passed on as null
                                // when absent.
                                if ((version = attributeVersion(clause, Attribute.version)) != null)
                                {
                                    final ProvisionerVersionMatch match = attributeMatch(clause, Attribute.match);
                                    
                                    cursor = generate(cursor, new OpGatherReleaseUnitFilter(this, componentID, version, match));
                                }
                                
                                else
                                {
                                    // range is not required either, so a clause with neither
                                    // version nor range reaches the constructor with a null range.
                                    final VersionNumberRange range = attributeRange(clause, Attribute.range);
                                    
                                    cursor = generate(cursor, new OpGatherReleaseUnitFilter(this, componentID, range));
                                }
                            }
                            
                            else throw new ProvisionerException(InternalMessageBundle.OpArgumentsFrom_MissingAttributeError, toString(clause), Attribute.componentID);
                        }
                        break;
                        
                        // Member-filter variant of the case above with identical attribute rules.
                        case gatherReleaseUnitMemberFilter:
                        {
                            final ComponentID componentID;
                            
                            if ((componentID = attributeComponentID(clause, Attribute.componentID)) != null)
                            {
                                final VersionNumber version;
                                
                                if ((version = attributeVersion(clause, Attribute.version)) != null)
                                {
                                    final ProvisionerVersionMatch match = attributeMatch(clause, Attribute.match);
                                    
                                    cursor = generate(cursor, new OpGatherReleaseUnitMemberFilter(this, componentID, version, match));
                                }
                                
                                else
                                {
                                    final VersionNumberRange range = attributeRange(clause, Attribute.range);
                                    
                                    cursor = generate(cursor, new OpGatherReleaseUnitMemberFilter(this, componentID, range));
                                }
                            }
                            
                            else throw new ProvisionerException(InternalMessageBundle.OpArgumentsFrom_MissingAttributeError, toString(clause), Attribute.componentID);
                        }
                        break;
                        
                        case gatherTIBCOInstallation:
                        {
                            final URI location;
                            
                            // installHome is optional and parsed as a URI by the same helper as
                            // location; without it the two-argument constructor is used instead.
                            if ((location = attributeLocation(clause, Attribute.location)) != null)
                            {
                                final URI installHome;
                                
                                if ((installHome = attributeLocation(clause, Attribute.installHome)) != null)
                                {
                                    cursor = generate(cursor, new OpGatherTIBCOInstallation(this, location, installHome));
                                }
                                
                                else cursor = generate(cursor, new OpGatherTIBCOInstallation(this, location));
                            }
                            
                            else throw new ProvisionerException(InternalMessageBundle.OpArgumentsFrom_MissingAttributeError, toString(clause), Attribute.location);
                        }
                        break;
                        
                        // For outputReleaseUnit and outputReleaseUnitMember, and their input
                        // counterparts, both branches pass false as the last constructor argument;
                        // the four filter variants take no such flag.
                        case outputReleaseUnit:
                        {
                            final ComponentID componentID;
                            
                            if ((componentID = attributeComponentID(clause, Attribute.componentID)) != null)
                            {
                                final VersionNumber version;
                                
                                if ((version = attributeVersion(clause, Attribute.version)) != null)
                                {
                                    final ProvisionerVersionMatch match = attributeMatch(clause, Attribute.match);
                                    
                                    cursor = generate(cursor, new OpOutputReleaseUnit(this, componentID, version, match, false));
                                }
                                
                                else
                                {
                                    final VersionNumberRange range = attributeRange(clause, Attribute.range);
                                    
                                    cursor = generate(cursor, new OpOutputReleaseUnit(this, componentID, range, false));
                                }
                            }
                            
                            else throw new ProvisionerException(InternalMessageBundle.OpArgumentsFrom_MissingAttributeError, toString(clause), Attribute.componentID);
                        }
                        break;
                        
                        // Output filter variant; the version, match and range handling is the same
                        // as in outputReleaseUnit.
                        case outputReleaseUnitFilter:
                        {
                            final ComponentID componentID;
                            
                            if ((componentID = attributeComponentID(clause, Attribute.componentID)) != null)
                            {
                                final VersionNumber version;
                                
                                if ((version = attributeVersion(clause, Attribute.version)) != null)
                                {
                                    final ProvisionerVersionMatch match = attributeMatch(clause, Attribute.match);
                                    
                                    cursor = generate(cursor, new OpOutputReleaseUnitFilter(this, componentID, version, match));
                                }
                                
                                else
                                {
                                    final VersionNumberRange range = attributeRange(clause, Attribute.range);
                                    
                                    cursor = generate(cursor, new OpOutputReleaseUnitFilter(this, componentID, range));
                                }
                            }
                            
                            else throw new ProvisionerException(InternalMessageBundle.OpArgumentsFrom_MissingAttributeError, toString(clause), Attribute.componentID);
                        }
                        break;
                        
                        // Member variant of outputReleaseUnit, again passing false on both
                        // branches.
                        case outputReleaseUnitMember:
                        {
                            final ComponentID componentID;
                            
                            if ((componentID = attributeComponentID(clause, Attribute.componentID)) != null)
                            {
                                final VersionNumber version;
                                
                                if ((version = attributeVersion(clause, Attribute.version)) != null)
                                {
                                    final ProvisionerVersionMatch match = attributeMatch(clause, Attribute.match);
                                    
                                    cursor = generate(cursor, new OpOutputReleaseUnitMember(this, componentID, version, match, false));
                                }
                                
                                else
                                {
                                    final VersionNumberRange range = attributeRange(clause, Attribute.range);
                                    
                                    cursor = generate(cursor, new OpOutputReleaseUnitMember(this, componentID, range, false));
                                }
                            }
                            
                            else throw new ProvisionerException(InternalMessageBundle.OpArgumentsFrom_MissingAttributeError, toString(clause), Attribute.componentID);
                        }
                        break;
                        
                        // Member-filter variant of the output cases, without the trailing boolean.
                        case outputReleaseUnitMemberFilter:
                        {
                            final ComponentID componentID;
                            
                            if ((componentID = attributeComponentID(clause, Attribute.componentID)) != null)
                            {
                                final VersionNumber version;
                                
                                if ((version = attributeVersion(clause, Attribute.version)) != null)
                                {
                                    final ProvisionerVersionMatch match = attributeMatch(clause, Attribute.match);
                                    
                                    cursor = generate(cursor, new OpOutputReleaseUnitMemberFilter(this, componentID, version, match));
                                }
                                
                                else
                                {
                                    final VersionNumberRange range = attributeRange(clause, Attribute.range);
                                    
                                    cursor = generate(cursor, new OpOutputReleaseUnitMemberFilter(this, componentID, range));
                                }
                            }
                            
                            else throw new ProvisionerException(InternalMessageBundle.OpArgumentsFrom_MissingAttributeError, toString(clause), Attribute.componentID);
                        }
                        break;
                        
                        // The four input cases mirror the four output cases one for one, with the
                        // same required and optional attributes.
                        case inputReleaseUnit:
                        {
                            final ComponentID componentID;
                            
                            if ((componentID = attributeComponentID(clause, Attribute.componentID)) != null)
                            {
                                final VersionNumber version;
                                
                                if ((version = attributeVersion(clause, Attribute.version)) != null)
                                {
                                    final ProvisionerVersionMatch match = attributeMatch(clause, Attribute.match);
                                    
                                    cursor = generate(cursor, new OpInputReleaseUnit(this, componentID, version, match, false));
                                }
                                
                                else
                                {
                                    final VersionNumberRange range = attributeRange(clause, Attribute.range);
                                    
                                    cursor = generate(cursor, new OpInputReleaseUnit(this, componentID, range, false));
                                }
                            }
                            
                            else throw new ProvisionerException(InternalMessageBundle.OpArgumentsFrom_MissingAttributeError, toString(clause), Attribute.componentID);
                        }
                        break;
                        
                        // Input filter variant; only the op class differs from
                        // outputReleaseUnitFilter.
                        case inputReleaseUnitFilter:
                        {
                            final ComponentID componentID;
                            
                            if ((componentID = attributeComponentID(clause, Attribute.componentID)) != null)
                            {
                                final VersionNumber version;
                                
                                if ((version = attributeVersion(clause, Attribute.version)) != null)
                                {
                                    final ProvisionerVersionMatch match = attributeMatch(clause, Attribute.match);
                                    
                                    cursor = generate(cursor, new OpInputReleaseUnitFilter(this, componentID, version, match));
                                }
                                
                                else
                                {
                                    final VersionNumberRange range = attributeRange(clause, Attribute.range);
                                    
                                    cursor = generate(cursor, new OpInputReleaseUnitFilter(this, componentID, range));
                                }
                            }
                            
                            else throw new ProvisionerException(InternalMessageBundle.OpArgumentsFrom_MissingAttributeError, toString(clause), Attribute.componentID);
                        }
                        break;
                        
                        // Input member variant, passing false on both branches like
                        // outputReleaseUnitMember.
                        case inputReleaseUnitMember:
                        {
                            final ComponentID componentID;
                            
                            if ((componentID = attributeComponentID(clause, Attribute.componentID)) != null)
                            {
                                final VersionNumber version;
                                
                                if ((version = attributeVersion(clause, Attribute.version)) != null)
                                {
                                    final ProvisionerVersionMatch match = attributeMatch(clause, Attribute.match);
                                    
                                    cursor = generate(cursor, new OpInputReleaseUnitMember(this, componentID, version, match, false));
                                }
                                
                                else
                                {
                                    final VersionNumberRange range = attributeRange(clause, Attribute.range);
                                    
                                    cursor = generate(cursor, new OpInputReleaseUnitMember(this, componentID, range, false));
                                }
                            }
                            
                            else throw new ProvisionerException(InternalMessageBundle.OpArgumentsFrom_MissingAttributeError, toString(clause), Attribute.componentID);
                        }
                        break;
                        
                        // Input member-filter variant, the last of the ten release-unit cases.
                        case inputReleaseUnitMemberFilter:
                        {
                            final ComponentID componentID;
                            
                            if ((componentID = attributeComponentID(clause, Attribute.componentID)) != null)
                            {
                                final VersionNumber version;
                                
                                if ((version = attributeVersion(clause, Attribute.version)) != null)
                                {
                                    final ProvisionerVersionMatch match = attributeMatch(clause, Attribute.match);
                                    
                                    cursor = generate(cursor, new OpInputReleaseUnitMemberFilter(this, componentID, version, match));
                                }
                                
                                else
                                {
                                    final VersionNumberRange range = attributeRange(clause, Attribute.range);
                                    
                                    cursor = generate(cursor, new OpInputReleaseUnitMemberFilter(this, componentID, range));
                                }
                            }
                            
                            else throw new ProvisionerException(InternalMessageBundle.OpArgumentsFrom_MissingAttributeError, toString(clause), Attribute.componentID);
                        }
                        break;
                        
                        case property:
                        {
                            // key and value are read as plain strings with no presence check, so
                            // either one can reach OpProperty as null.
                            final String key = attributeString(clause, Attribute.key);
                            final String value = attributeString(clause, Attribute.value);
                            
                            cursor = generate(cursor, new OpProperty(this, key, value));
                        }
                        break;
                        
                        case provisioner:
                        {
                            final String description;
                            
                            // description is optional; without it a provisioner clause is accepted
                            // but produces no op.
                            if ((description = attributeString(clause, Attribute.description)) != null)
                            {
                                cursor = generate(cursor, new OpDescription(this, description));
                            }
                        }
                        break;
                        
                        case traceTo:
                        {
                            final URI location;
                            
                            // Same location-then-stream rule as archiveTo, with the same
                            // MissingAttribute2Error when neither is given.
                            if ((location = attributeLocation(clause, Attribute.location)) != null)
                            {
                                cursor = generate(cursor, new OpTraceTo(this, location));
                            }
                            
                            else
                            {
                                final OutputStream stream;
                                
                                if ((stream = attributeOutputStream(clause, Attribute.stream)) != null)
                                {
                                    cursor = generate(cursor, new OpTraceTo(this, stream));
                                }
                                
                                else throw new ProvisionerException(InternalMessageBundle.OpArgumentsFrom_MissingAttribute2Error, toString(clause), Attribute.location, Attribute.stream);
                            }
                        }
                        break;
                    }
                }
                
                catch (final ProvisionerException cause)
                {
                    // Each failed component gets its own OpError, so one bad clause among several
                    // leaves the other clauses' ops in place while the flag still makes invoke()
                    // report failure.
                    this.errors = true;
                    
                    cause.setStackTrace(Util.TRACE);
                    
                    // Wrapped once more in ParseError with the full argument text; the inner
                    // exception keeps the clause-specific message built by the helper that threw
                    // it.
                    final OpError error = new OpError(this, new ProvisionerException(cause, InternalMessageBundle.OpArgumentsFrom_ParseError, this.arguments));
                    
                    cursor = generate(cursor, error);
                    
                    this.errors = true;
                }
            }
        }
    }
    
    
    // Does no provisioning work itself: the ops were already appended during generate(), and the
    // value handed to traceEnd is false exactly when generate() recorded an error.
    @Override
    public boolean invoke()
    {
        traceBegin(this);
        
        if (this.errors) traceLine("errors during generation");
        
        return (traceEnd(this, !this.errors));
    }
    
    
    // Name-only form; the argument text is added by the field-writing overload below.
    @Override
    protected void toString(final StringBuilder b)
    {
        b.append("OpArgumentsFrom");
    }
    
    
    // Writes the superclass fields first, then the arguments field, feeding the first flag
    // returned by each call into the next one.
    @Override
    protected boolean toString(boolean first, final StringBuilder b)
    {
        first = super.toString(first, b);
        first = Util.toString(first, b, "arguments=<%1$s>", this.arguments);
        
        return (first);
    }
    
    
    // Appends op after cursor and returns the value of append, which the caller stores as the next
    // cursor.
    private Op generate(Op cursor, final Op op)
    {
        cursor = cursor.append(op);
        
        return (cursor);
    }
    
    
    // Converts the IllegalArgumentException from Enum.valueOf into a ProvisionerException, so an
    // unknown word is handled by the per-component catch in generate().
    private Argument toArgument(final String argument) throws ProvisionerException
    {
        try
        {
            return (Argument.valueOf(argument));
        }
        
        catch (final IllegalArgumentException e)
        {
            throw new ProvisionerException(InternalMessageBundle.OpArgumentsFrom_UnknownArgumentError, argument);
        }
    }
    
    
    // An absent attribute yields null, which callers treat as missing; text that the ComponentID
    // constructor rejects with IllegalArgumentException becomes ComponentIDAttributeError with the
    // original exception kept as its cause.
    private ComponentID attributeComponentID(final ManifestElement clause, final Attribute attribute) throws ProvisionerException
    {
        try
        {
            final String text = attributeString(clause, attribute);
            
            return (text != null ? new ComponentID(text) : null);
        }
        
        catch (final IllegalArgumentException cause)
        {
            throw new ProvisionerException(cause, InternalMessageBundle.OpArgumentsFrom_ComponentIDAttributeError, toString(clause), attribute);
        }        
    }
    
    
    // Only URI syntax is checked here; the location is not resolved or opened. An absent attribute
    // yields null, and URISyntaxException becomes URIAttributeError.
    private URI attributeLocation(final ManifestElement clause, final Attribute attribute) throws ProvisionerException
    {
        final String text = attributeString(clause, attribute);
        
        try
        {
            return (text != null ? new URI(text) : null);
        }
        
        catch (final URISyntaxException cause)
        {
            throw new ProvisionerException(cause, InternalMessageBundle.OpArgumentsFrom_URIAttributeError, toString(clause), attribute);
        }        
    }
    
    
    // The value must equal a ProvisionerVersionMatch constant name exactly; anything else becomes
    // MatchAttributeError, and the IllegalArgumentException is not attached as its cause.
    private ProvisionerVersionMatch attributeMatch(final ManifestElement clause, final Attribute attribute) throws ProvisionerException
    {
        try
        {
            final String text = attributeString(clause, attribute);
        
            return (text != null ? ProvisionerVersionMatch.valueOf(text) : null);
        }
        
        catch (final IllegalArgumentException e)
        {
            throw new ProvisionerException(InternalMessageBundle.OpArgumentsFrom_MatchAttributeError, toString(clause), attribute);
        }        
    }
    
    
    // Absent yields null; text the VersionNumberRange constructor rejects with
    // IllegalArgumentException becomes RangeAttributeError.
    private VersionNumberRange attributeRange(final ManifestElement clause, final Attribute attribute) throws ProvisionerException
    {
        try
        {
            final String text = attributeString(clause, attribute);
        
            return (text != null ? new VersionNumberRange(text) : null);
        }
        
        catch (final IllegalArgumentException e)
        {
            throw new ProvisionerException(InternalMessageBundle.OpArgumentsFrom_RangeAttributeError, toString(clause), attribute);
        }        
    }
    
    
    // Only the literal words out and err are accepted, mapping to System.out and System.err; an
    // absent attribute yields null and any other word throws StreamAttributeError.
    private OutputStream attributeOutputStream(final ManifestElement clause, final Attribute attribute) throws ProvisionerException
    {
        final String text = attributeString(clause, attribute);
        
        if (text == null) return (null);
        
        if ("err".equals(text)) return (System.err);
        
        if ("out".equals(text)) return (System.out);
        
        throw new ProvisionerException(InternalMessageBundle.OpArgumentsFrom_StreamAttributeError, toString(clause), attribute);
    }
    
    
    // Every typed helper reads through here, so the attribute keys in the argument text must be
    // spelled exactly like the Attribute constant names.
    private String attributeString(final ManifestElement clause, final Attribute attribute)
    {
        return (clause.getAttribute(attribute.name()));
    }
    
    
    // Absent yields null, which sends callers to the range branch; text the VersionNumber
    // constructor rejects becomes VersionAttributeError.
    private VersionNumber attributeVersion(final ManifestElement clause, final Attribute attribute) throws ProvisionerException
    {
        try
        {
            final String text = attributeString(clause, attribute);
            
            return (text != null ? new VersionNumber(text) : null);
        }
        
        catch (final IllegalArgumentException e)
        {
            throw new ProvisionerException(InternalMessageBundle.OpArgumentsFrom_VersionAttributeError, toString(clause), attribute);
        }
    }
    
    
    // Rebuilds a clause as text for error messages: the clause value followed by ;key="value" for
    // every value of every attribute, so value archiveFrom with location file:/a becomes
    // archiveFrom;location="file:/a".
    private String toString(final ManifestElement clause)
    {
        final StringBuilder b = new StringBuilder();
        
        b.append(clause.getValue());
        
        final Enumeration<String> keys = clause.getKeys();
        
        // A null key enumeration leaves only the clause value in the result.
        if (keys != null)
        {
            while (keys.hasMoreElements())
            {
                final String key = keys.nextElement();
                // Every value of a key is printed, so a key given twice in the clause appears
                // twice in the rebuilt text.
                final String[] values = clause.getAttributes(key);
                
                int valueCount = values != null ? values.length : 0;
                
                for (int vi = 0; vi < valueCount; vi++)
                {
                    b.append(";");
                    b.append(key);
                    b.append("=\"");
                    b.append(values[vi]);
                    b.append("\"");
                }
            }
        }
        
        return (b.toString());
    }
    
    
    // Clause keywords accepted by generate(); toArgument matches these names exactly, so renaming
    // a constant changes the accepted argument syntax.
    private enum Argument
    {
        archiveFrom,
        archiveTo,
        comment,
        flatten,
        gatherMachine,
        gatherReleaseUnitFilter,
        gatherReleaseUnitMemberFilter,
        gatherTIBCOInstallation,
        outputReleaseUnit,
        outputReleaseUnitFilter,
        outputReleaseUnitMember,
        outputReleaseUnitMemberFilter,
        inputReleaseUnit,
        inputReleaseUnitFilter,
        inputReleaseUnitMember,
        inputReleaseUnitMemberFilter,
        property,
        provisioner,
        traceTo;
    }
    
    
    // Attribute keys looked up through name(); renaming a constant changes which key the argument
    // text must use.
    private enum Attribute
    {
        comment,
        componentID,
        description,
        installHome,
        key,
        location,
        match,
        range,
        stream,
        value,
        version;
    }
    
    
    // Set by either catch in generate() and read by invoke(); nothing in this class clears it once
    // set.
    private boolean errors;
    
    // The raw, untrimmed argument text, also shown in error messages and in toString output.
    private String arguments;
}
