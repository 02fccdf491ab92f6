package standin;

/**
 * Stand-in for the file storage (Amazon S3 and Cognito, as the AWS SDK calls them): not the real service.
 */
final class StoragePart implements Part {

    @Override
    public void register(Routes routes) {
    }
}
