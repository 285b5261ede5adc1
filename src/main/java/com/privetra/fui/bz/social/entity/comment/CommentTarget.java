/*
 * Snapshot of a comment's id, author and root id used to address a reply; the public constructor
 * copies them from an existing Comment, the only way to create one outside this class.
 */
package com.privetra.fui.bz.social.entity.comment;

import com.privetra.fui.net.entity.user.UserEntity;

import java.io.Serializable;

public class CommentTarget implements Serializable {

    private final long id;
    private final UserEntity author;
    private final long rootID;

    private CommentTarget(long id, UserEntity author, long rootID) {
        this.id = id;
        this.author = author;
        this.rootID = rootID;
    }

    public CommentTarget(Comment comment) {
        this(comment.getId(), comment.author, comment.rootID);
    }

    public long getId() {
        return id;
    }

    public UserEntity getAuthor() {
        return author;
    }

    public long getRootID() {
        return rootID;
    }
}
