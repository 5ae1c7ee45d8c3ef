package com.tibco.neo.launch.tra;

/**
 * Provides access to comment line found in configuration. A comment line starts with the '#'
 * character.
 * <p>
 * The following are examples of comment lines:
 * <blockquote><pre>
 *   # a comment with content --/*($@(@*^(!@#& } { :+ _+
 *   #
 * </pre></blockquote>
 * 
 * @see Line
 * @see Configuration
 */
public final class CommentLine extends Line {

    /** the string forming the line when serialized */
    private String cachedLine;
    /** the comment piece in the line */
    private String comment;

    /**
     * @param cachedLine the line to cache representing this comment
     * @param comment the comment string of this comment line
     */
    CommentLine(String cachedLine, String comment) {
        // comment must be non-null. cachedLine may be null, in which case it is built on first
        // toString.
        this.cachedLine = cachedLine;
        this.comment = Util.validate(comment);
    }

    /**
     * Create a comment line with the specified contents. Initially it will not map to any particular
     * configuration.
     * 
     * @param newComment the string content of the comment line to create
     */
    public CommentLine(String newComment) {
        this(null, newComment);
    }

    /**
     * @return the content of the comment line
     */
    public String getComment() {
        return this.comment;
    }

    @Override
    public boolean equals(Object id) {
        if (id == this) {
            return true;
        }

        if (id instanceof CommentLine) {
            // Only the comment text is compared; the cached line is ignored.
            return this.comment.equals(((CommentLine) id).comment);
        }

        return false;
    }

    @Override
    public String toString() {
        // The comment is stored without its '#', which is added back here, so comment " note"
        // serializes as "# note".
        if (this.cachedLine == null) {
            StringBuilder buf = new StringBuilder();
            buf.append('#');
            buf.append(this.comment);
            this.cachedLine = buf.toString();
        }
        return this.cachedLine;
    }

    @Override
    boolean isComment() {
        return true;
    }
}
