/*
 * Key of a generator row, set from remoteId and batchId.
 */
package com.sybase.sup.client.persistence;

public class LocalKeyGeneratorPK extends KeyGeneratorPK {

}
