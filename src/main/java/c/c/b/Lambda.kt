/*
 * Serializable lambda base that holds an arity and delegates toString to Reflection.
 */
package c.c.b

import java.io.Serializable

public abstract class Lambda<R>  constructor(private val arity: Int) : FunctionBase<R>,
    Serializable {
    public override fun toString(): String = Reflection.renderLambdaToString(this)
}
