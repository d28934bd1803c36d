package encoders

import java.io.IOException

class EncodeFailure(message: String) : IOException(message)
