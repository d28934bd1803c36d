package tasks;

public interface Task {
    boolean isSuccessful();

    Exception getException();

    Object getResult();
}
