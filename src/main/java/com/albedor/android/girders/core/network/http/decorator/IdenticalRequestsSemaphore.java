package com.albedor.android.girders.core.network.http.decorator;

import com.albedor.android.girders.core.concurrent.dispatch.Function;
import com.albedor.android.girders.core.concurrent.dispatch.Protector;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Semaphore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class used for ordering identical http requests which otherwise would be executed in parallel and waste network
 * traffic.
 */
public class IdenticalRequestsSemaphore {

  private static final int PERMITS = 1;

  private Protector<Map<String, Semaphore>> semaphoresProtector = new Protector<Map<String, Semaphore>>() {
    private Map<String, Semaphore> semaphoresMap = new HashMap<String, Semaphore>();

    @Override
    protected Map<String, Semaphore> getProtectee() {
      return semaphoresMap;
    }

  };

  private static final Logger logger = LoggerFactory.getLogger(IdenticalRequestsSemaphore.class);

  /**
   * Acquires the semaphore belonging to the given identifier.
   *
   * @param identifier
   *          - the identifier of the requests that are ordered.
   */
  public void acquire(final String identifier) {
    try {
      executeSemaphore(identifier).acquire();
    } catch (InterruptedException e) {
      logger.warn("Exception while acquire", e);
    } catch (ExecutionException e) {
      logger.warn("Exception while acquire", e);
    }
  }

  /**
   * Releases the semaphore belonging to the given identifier.
   *
   * @param identifier
   *          - the identifier of the requests that are ordered.
   */
  public void release(final String identifier) {
    try {
      executeSemaphore(identifier).release();
    } catch (InterruptedException e) {
      logger.warn("Exception while release", e);
    } catch (ExecutionException e) {
      logger.warn("Exception while release", e);
    }
  }

  private Semaphore executeSemaphore(final String identifier) throws ExecutionException, InterruptedException {
    return semaphoresProtector.execute(
        new Function<Map<String, Semaphore>, Semaphore>() {

          @Override
          public Semaphore call(Map<String, Semaphore> semaphores) throws Exception { // NOSONAR
            Semaphore semaphore;
            if (semaphores.containsKey(identifier)) {
              semaphore = semaphores.get(identifier);
            } else {
              semaphore = new Semaphore(PERMITS, true);
              semaphores.put(identifier, semaphore);
            }
            return semaphore;
          }
        }).getResult();
  }
}
