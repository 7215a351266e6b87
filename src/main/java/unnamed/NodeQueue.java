/*
 * A first-in, first-out queue of Event objects, linked through each event's nextRequest field,
 * with a running count. enqueue appends at the tail, dequeue takes from the head, and an empty
 * queue returns null.
 */
package unnamed;

public final class NodeQueue {
    private Event head;
    private int count;

    public NodeQueue() {
        super();
        this.head = null;
        this.count = 0;
    }

    public final void enqueue(Event event) {
        if (this.head == null) {
            this.head = event;
        } else {
            Event tail;
            // Walks from head to tail on every add. The added event's own nextRequest must be
            // null, or the events it links to join the queue without being counted.
            for (tail = this.head; tail.nextRequest != null; tail = tail.nextRequest) {
            }
            tail.nextRequest = event;
        }
        ++this.count;
    }

    public final Event dequeue() {
        Event first = null;
        if (this.head != null) {
            first = this.head;
            this.head = this.head.nextRequest;
            --this.count;
        }
        return first;
    }

    public final int size() {
        return count;
    }
}
