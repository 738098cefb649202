/*
 * Runs tasks taken from a TaskQueue on its own thread, which the constructor starts at the given
 * priority. A Throwable from a task is printed and the loop goes on, and a null task is skipped.
 */
package unnamed;

public final class TaskWorker implements Runnable {
    
    private Runnable task;
    
    private TaskQueue queue;
    
    public Thread thread;
    
    public TaskWorker(TaskQueue queue, int priority) {
        this.queue = queue;
        thread = new Thread(this);
        thread.setPriority(priority);
        thread.start();
    }
    
    public void run() {
        // Keeps looping until thread is set to null.
        while(thread != null) {
            try {
                task = queue.dequeue();
                if(task != null) {
                    task.run();
                }
            }
            catch(Throwable exception) {
                exception.printStackTrace();
            }
        }
    }
}
