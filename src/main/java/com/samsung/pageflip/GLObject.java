/*
 * Holds one mesh's data and its render state, and draws it with OpenGL ES 1.x. The SetVertices,
 * SetColor, SetTextureCoord and SetVertexIndex overloads copy arrays into direct buffers and
 * record the GL component type. Other setters store texture, fog, blend and stencil settings.
 * Translate, Rotate and Scale push transforms onto a stack. Draw resets the modelview matrix,
 * applies that stack, draws the indices as a triangle strip, switches its states off again and
 * clears the stack, so transforms must be pushed again before every frame.
 */
package com.samsung.pageflip;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.Stack;

import javax.microedition.khronos.opengles.GL10;

public class GLObject implements Cloneable
{
	/**
	 * Stores glTranslatef arguments so the translation can be replayed later, when Draw walks the
	 * transform stack.
	 */
	public class GLTranslation extends GLTransform {
		float m_x, m_y, m_z;
		GLTranslation( float x, float y, float z)
		{
			m_x = x;
			m_y = y;
			m_z = z;
		}
		@Override
		void Transform( GL10 gl){ gl.glTranslatef(m_x,m_y,m_z);}
	}
	public class GLRotation extends GLTransform 
	{ 
		float m_angle, m_rx,m_ry, m_rz; 
		GLRotation( float angle, float rx, float ry, float rz )
		{
			m_angle = angle;
			m_rx = rx;
			m_ry = ry;
			m_rz = rz;
		}
		@Override
		void Transform( GL10 gl){ gl.glRotatef(m_angle, m_rx,m_ry,m_rz); }
	}
	
	public class GLScale extends GLTransform
	{
		float m_sx, m_sy, m_sz;
		GLScale(float sx, float sy, float sz)
		{
			m_sx = sx;
			m_sy = sy;
			m_sz = sz;
		}
		@Override
		void Transform( GL10 gl){ gl.glScalef(m_sx,m_sy,m_sz);}
	}
	
	Buffer m_vbuf; // 3, VERTEX
	/**
	 * Holds the GL component type that goes with m_vbuf, set by whichever SetVertices overload ran
	 * last. Draw always reads vertices as 3 components.
	 */
	int m_vt; // type;
	Buffer m_cbuf; // 4, COLOR
	int m_ct;
	Buffer m_fbuf; // 2, TEXTURE
	int m_ft;
	Buffer m_bbuf; // U_BYTE VERTEX INDEX
	int m_bt;
	Buffer m_fogbuf; // FOG COLOR;
	
	/**
	 * This is 1.0 in 16.16 fixed point, the layout GL_FIXED uses.
	 */
	int one = 0x10000;
	// RGBA per vertex, fixed point
	int[] colors = new int[]{ 
			0, 0, 0, one,
			one, 0, 0, one,
			one, one, 0, one,
			0, one, 0, one,
			0, 0, one, one,
			one, 0, one, one,
			one, one, one, one,
			0, one, one, one
			};
	// vetex data types
	short[] m_vertices = null;
	short   m_vertex_count = 0;
	
	byte[] m_vertex_index = null;
	short  m_vertex_index_count = 0;
	
	float[] m_texture_coord = null;
	short   m_texture_coord_count = 0;
	
	// texture id
	int m_texture_id = 0;
	
	// object color
	float m_r = 0.0f, m_g = 0.0f, m_b = 0.0f, m_a = 0.0f;
	
	boolean m_stencil = false;
	int m_stencil_func, m_ref, m_mask;
	int m_fail, m_zfail, m_zpass;
	
	boolean m_blend = false;
	boolean m_visible = true;
	boolean m_fog;
	
	int m_sfactor, m_dfactor;
	
	/**
	 * Translate, Rotate and Scale push onto this stack. Draw replays it and then empties it
	 * through MakeIdentity.
	 */
	Stack<GLTransform> m_transform = new Stack<GLTransform>();
	
	GLObject()
	{
	}
	
	public void SetVisible(boolean b){m_visible = b;}
	/**
	 * Each setter replaces the whole buffer and records the matching type constant, so the pointer
	 * call in Draw reads the data in the format it was written.
	 */
	public void SetVertices( byte[] b ){m_vbuf = MakeBuffer(b);m_vt = GL10.GL_BYTE;}
	public void SetVertices( float[] b ){m_vbuf = MakeBuffer(b);m_vt = GL10.GL_FLOAT;}
	public void SetVertices( int[] b ){m_vbuf = MakeBuffer(b);m_vt = GL10.GL_FIXED;}
	public void SetVertices( short[] b ){m_vbuf = MakeBuffer(b);m_vt = GL10.GL_SHORT;}
	public void SetColor( byte[] b ){m_cbuf = MakeBuffer(b); m_ct = GL10.GL_BYTE;}
	public void SetColor( float[] b ){m_cbuf = MakeBuffer(b); m_ct = GL10.GL_FLOAT;}
	public void SetColor( int[] b ){m_cbuf = MakeBuffer(b); m_ct = GL10.GL_FIXED;}
	public void SetColor( short[] b ){m_cbuf = MakeBuffer(b); m_ct = GL10.GL_SHORT;}
	public void SetTextureCoord( byte[] b ){m_fbuf = MakeBuffer(b); m_ft = GL10.GL_BYTE;}
	public void SetTextureCoord( float[] b ){m_fbuf = MakeBuffer(b); m_ft = GL10.GL_FLOAT;}
	public void SetTextureCoord( int[] b ){m_fbuf = MakeBuffer(b); m_ft = GL10.GL_FIXED;}
	public void SetTextureCoord( short[] b ){m_fbuf = MakeBuffer(b); m_ft = GL10.GL_SHORT;}
	/**
	 * Draw takes the index count from this buffer's capacity, so the array length is the number of
	 * strip vertices drawn.
	 */
	public void SetVertexIndex( byte[] b ){ m_bbuf = MakeBuffer(b); m_bt = GL10.GL_UNSIGNED_BYTE;}
	public void SetVertexIndex( short[] b ){m_bbuf = MakeBuffer(b); m_bt = GL10.GL_UNSIGNED_SHORT;}
	public void SetFogColor( float r, float g, float b, float a)
	{
		float[] f = new float[]{r,g,b,a};
		m_fogbuf = MakeBuffer( f );
	}
	
	Buffer MakeBuffer( byte[] b )
	{
		// The GL pointer calls in Draw read this memory directly, so it is allocated direct and in
		// the platform's byte order.
		ByteBuffer bb = ByteBuffer.allocateDirect(b.length);
		bb.order(ByteOrder.nativeOrder());
		bb.put(b);
		// The position is rewound after the put so GL starts reading at the first element, not at
		// the end of the data.
		bb.position(0);
		return bb;
	}
	
	Buffer MakeBuffer( float[] f )
	{
		// Four bytes are allocated per float. The position is reset on the FloatBuffer view that
		// is returned, because that is the buffer GL reads.
		ByteBuffer bb = ByteBuffer.allocateDirect(f.length*4);
		bb.order(ByteOrder.nativeOrder());
		FloatBuffer fb = bb.asFloatBuffer();
		fb.put(f);
		fb.position(0);
		return fb;
	}
	
	Buffer MakeBuffer( short[] s )
	{
		// Two bytes per short.
		ByteBuffer bb = ByteBuffer.allocateDirect(s.length*2);
		bb.order(ByteOrder.nativeOrder());
		ShortBuffer sb = bb.asShortBuffer();
		sb.put(s);
		sb.position(0);
		return sb;
	}
	
	Buffer MakeBuffer(int[] i)
	{
		ByteBuffer bb = ByteBuffer.allocateDirect(i.length * 4);
		bb.order(ByteOrder.nativeOrder());
		IntBuffer ib = bb.asIntBuffer();
		ib.put(i);
		ib.position(0);
		return ib;
	}
	
	public void SetTextureID(int id){ m_texture_id = id; }
	public void SetColor( float r, float g, float b, float a ){ m_r = r; m_g = g; m_b = b; m_a = a; m_color = false;}
	/**
	 * Splits 0xAARRGGBB-style ints into red, green, blue and alpha and stores them as the
	 * flat object color.
	 */
	public void SetColor( int c )
	{
		SetColor( ((c>>16)&0x0ff)/255f, ((c>>8)&0x0ff)/255f, (c&0x0ff)/255f, ((c>>24)&0x0ff)/255f );
	}
	public void SetFogColor( int c )
	{
		float r = (float)((c>>16)&0x0ff)/255f;
		float g = (float)((c>>8)&0x0ff)/255f;
		float b = (float)((c>>0)&0x0ff)/255f;
		// The alpha byte of c is ignored and fog alpha is fixed at 0.9. For example, 0xFF336699
		// gives r=0.2, g=0.4, b=0.6, a=0.9.
		SetFogColor(r, g,b,0.9f);
	}
	// make world transformation matrix
	
	public void Translate( float x, float y, float z )
	{
		// A pushed transform lasts only until the next Draw, which clears the stack.
		m_transform.push( new GLTranslation(x,y,z) );
	}
	
	public void Rotate( float angle, float rx, float ry, float rz )
	{
		m_transform.push ( new GLRotation(angle, rx,ry,rz) );
	}
	
	public void Scale( float sx, float sy, float sz )
	{ 
		m_transform.push ( new GLScale(sx, sy,sz) );
	}
	
	public void EnableStencil( boolean enable ){ m_stencil = enable; }
	/**
	 * These values are only stored. Draw passes them to glStencilFunc and glStencilOp when
	 * m_stencil is true, and does not enable the stencil test itself.
	 */
	public void StencilFunc( int func, int ref, int mask )
	{
		m_stencil_func = func;
		m_ref = ref;
		m_mask = mask;
	}
	
	public void StencilOp( int fail, int zfail , int zpass )
	{
		m_fail = fail;
		m_zfail = zfail;
		m_zpass = zpass;
	}
	
	public void EnableBlend( boolean enable ){ m_blend = enable; }
	
	public void Fog( boolean e )  {m_fog = e;}
	public void BlendFunc( int sfactor, int dfactor )
	{
		m_sfactor = sfactor;
		m_dfactor = dfactor;
	}
	
	
	// object copy function
	public Object copy()
	{
		Object obj = null;
		try
		{
			// The clone is shallow, so the copy shares buffers and arrays with this object. Only
			// the transform stack is replaced with a new one holding the same entries, so later
			// pushes on either object do not affect the other.
			obj = this.clone();
			((GLObject) obj).m_transform = new Stack<GLTransform>();
			((GLObject) obj).m_transform.addAll( m_transform );
		} catch( CloneNotSupportedException e ){}
		// Returns null if clone throws.
		return obj;
	}
	
	//opengl drawing
	boolean m_color=false;;
	 
	void Draw( GL10 gl )
	{
		if( gl != null )
		{
			if( m_visible )
			{
				// Each object starts from the identity matrix, so transforms from objects drawn
				// earlier do not build up on each other.
				gl.glLoadIdentity();
				
				gl.glEnableClientState (GL10.GL_VERTEX_ARRAY);
				if( m_fog )
				{
					gl.glEnable(GL10.GL_FOG);
					gl.glFogx( GL10.GL_FOG_MODE, GL10.GL_LINEAR);
					
					// Linear fog runs from depth -100 to 10. The density setting only affects
					// exponential modes.
					gl.glFogf(GL10.GL_FOG_START, -100.0f);
					gl.glFogf(GL10.GL_FOG_END, 10.0f);
					// The cast needs m_fogbuf to have been built by SetFogColor before fog is
					// enabled.
					gl.glFogfv(GL10.GL_FOG_COLOR, (FloatBuffer) m_fogbuf);
					gl.glFogf(GL10.GL_FOG_DENSITY, 5.0f);
					
				}
				
				if( m_blend )
				{
					gl.glEnable(GL10.GL_BLEND);
					gl.glBlendFunc( m_sfactor, m_dfactor);
					
				}
				
				if ( m_texture_id != 0 )
				{
					gl.glEnable(GL10.GL_TEXTURE_2D);
					gl.glEnableClientState (GL10.GL_TEXTURE_COORD_ARRAY);
					// Texture coordinates are read as 2 components per vertex in the m_ft format.
					gl.glTexCoordPointer( 2, m_ft, 0, m_fbuf );
					gl.glBindTexture(GL10.GL_TEXTURE_2D, m_texture_id);
				}


				if( m_cbuf != null )
				{
					gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
					gl.glColorPointer(4, m_ct, 0, m_cbuf);
				}

				if( m_color )
				{
					gl.glColor4f(m_r, m_g, m_b, m_a);
				}
					
				
					
				if( m_vbuf != null )
					gl.glVertexPointer (3, m_vt, 0, m_vbuf);
					
			
				
				if( m_stencil )
				{
					gl.glStencilFunc( m_stencil_func, m_ref, m_mask );
					gl.glStencilOp( m_fail, m_zfail, m_zpass );
					
				}
				
				// The stack is walked from top to bottom, so the transform pushed last multiplies
				// the matrix first. Vertices therefore receive transforms in push order. For
				// example, Translate then Rotate issues glRotatef then glTranslatef, so each
				// vertex is translated and then rotated.
				for( int i = m_transform.size(); i > 0; i-- )
				{
					GLTransform trans = m_transform.elementAt(i-1) ;
					trans.Transform(gl);
				}
				

				
				// The index count is the capacity of m_bbuf: its byte length for a ByteBuffer, or
				// its number of shorts for a ShortBuffer. An index buffer must be set before Draw.
				gl.glDrawElements (GL10.GL_TRIANGLE_STRIP, m_bbuf.capacity(), m_bt, m_bbuf);
				
				
				if ( m_texture_id != 0 )
				{
					gl.glDisable(GL10.GL_TEXTURE_2D);
					gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
				}
				if( m_blend )
				{
					gl.glDisable( GL10.GL_BLEND);
				}
				if( m_fog )
				{
					gl.glDisable(GL10.GL_FOG);
				}
				
				
				// The client arrays enabled for this draw are switched off again here.
				if( m_cbuf != null )
					gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
				gl.glDisableClientState (GL10.GL_VERTEX_ARRAY);
			
			
			}
			
			
			// The transform stack is cleared even when the object is hidden, so transforms pushed
			// for a hidden object do not carry over into the next frame.
			MakeIdentity();
		}
	}
	
	void MakeIdentity()
	{
		m_transform.clear();
	}
	
	/**
	 * Base type for the stacked transforms. Each subclass replays one matrix call on the current
	 * GL matrix.
	 */
	public abstract class GLTransform
	{
		abstract void Transform( GL10 gl );
	};
};
