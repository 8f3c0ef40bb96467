package unnamed;

/**
 * The answer to a question: yes, or no.
 */
public interface Action {
    void onConfirm();

    void onCancel();
}
