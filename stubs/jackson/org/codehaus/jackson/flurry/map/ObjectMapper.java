/*
 * Stand-in for the repackaged Jackson 1 ObjectMapper (org.codehaus.jackson.flurry, not served by
 * any registry). It hands on to org.codehaus.jackson.map.ObjectMapper of jackson-mapper-asl;
 * Jackson's IOExceptions pass through.
 */
package org.codehaus.jackson.flurry.map;

import java.io.IOException;

public class ObjectMapper {
    private final org.codehaus.jackson.map.ObjectMapper mapper = new org.codehaus.jackson.map.ObjectMapper();

    public <T> T readValue(String content, Class<T> valueType) throws IOException {
        return mapper.readValue(content, valueType);
    }
}
