/*
 * Blocks callers of lock until unlock is called. If unlock runs first, lock returns at once until
 * reset clears the flag.
 */
package ish.de.ibm.com.bluepostboxsdk.network;

public class Lock{
	 
    private boolean isResponseArrived = false;
 
    public synchronized void lock() throws  InterruptedException{
        while(isResponseArrived == false){
            wait();
        }
    }
   
    public void reset(){
    	isResponseArrived = false;
    }
 
    public synchronized void unlock(){
        isResponseArrived = true;
        notify();
    }
}
