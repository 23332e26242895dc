package de.garvovio.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

/**
 * ContentFactories produce a content, which can be read some times in handy. Unlike InputStreams they might be
 * restarted.
 */
public interface ContentFactory extends Serializable {
  /**
   * Each call should yield a fresh stream over the same content.
   */
  public InputStream getContent() throws IOException;
}
