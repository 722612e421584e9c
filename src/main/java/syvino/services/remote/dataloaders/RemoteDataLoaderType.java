/*
 * Keys for the loaders held in RemoteDataHandler's static loader map.
 */
package syvino.services.remote.dataloaders;

public enum RemoteDataLoaderType
{
    AUTO_COMPLETE,

    FACTS
}
