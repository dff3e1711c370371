/*
 * Ring node for a doubly linked list of ByteView owners, exposed through static accessors so
 * package code can relink nodes; each setter returns the value it stored.
 */
package com.soldanor.buffer;

final class LinkedNode {
    private ByteView owner;
    private LinkedNode previous;
    private LinkedNode next;

    LinkedNode(ByteView owner) {
        this.owner = owner;
        // A new node points to itself both ways, forming a one-node ring with no null links.
        this.next = (this.previous = this);
    }

    LinkedNode(ByteView owner, AccessTag tag) {
        this(owner);
    }

    static LinkedNode setPrevious(LinkedNode node, LinkedNode previous) {
        node.previous = previous;
        return previous;
    }

    static LinkedNode setNext(LinkedNode node, LinkedNode next) {
        node.next = next;
        return next;
    }

    static LinkedNode getNext(LinkedNode node) {
        return node.next;
    }

    static ByteView getOwner(LinkedNode node) {
        return node.owner;
    }

    static LinkedNode getPrevious(LinkedNode node) {
        return node.previous;
    }

    static ByteView setOwner(LinkedNode node, ByteView owner) {
        node.owner = owner;
        return owner;
    }
}
